// Stand-in for the Kiip rewards SDK: the fragment that shows poptarts (as a toast) and reports the
// shown content; a poptart given before the fragment is attached is shown when it starts.
package me.kiip.sdk;

import android.app.Fragment;
import android.widget.Toast;

public class KiipFragment extends Fragment
{
	private Poptart m_Pending;

	public void showPoptart(Poptart poptart)
	{
		if (getActivity() == null)
		{
			m_Pending = poptart;
			return;
		}
		Toast.makeText(getActivity(), "Reward: " + poptart.m_Quantity + " x " + poptart.m_Content, Toast.LENGTH_LONG).show();
		poptart.m_Kiip.reportContent(poptart);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		if (m_Pending != null)
		{
			Poptart poptart = m_Pending;
			m_Pending = null;
			showPoptart(poptart);
		}
	}
}
