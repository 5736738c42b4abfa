// Stand-in for the Kiip rewards SDK: the fragment that shows poptarts (as a toast, also logged under
// the tag "KiipFragment") and reports the shown content.
package me.kiip.sdk;

import android.app.Fragment;
import android.util.Log;
import android.widget.Toast;

public class KiipFragment extends Fragment
{
	public void showPoptart(Poptart poptart)
	{
		String text = "Reward: " + poptart.m_Quantity + " x " + poptart.m_Content;
		Log.i("KiipFragment", "poptart shown: " + text);
		Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
		poptart.m_Kiip.reportContent(poptart);
	}
}
