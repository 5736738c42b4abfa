package com.lanlerel.px;

import android.content.Intent;
import android.os.Bundle;

/**
 * A component that native code reaches by getTypeName(). Like a PXService it follows the activity's
 * lifecycle, and it also hears when the game's startup has finished.
 */
public abstract class PXInterface
{
	protected PXActivity m_Activity;

	public abstract String getTypeName();

	public void register(PXActivity iActivity)
	{
		m_Activity = iActivity;
	}

	public void onCreate(Bundle savedInstanceState) {}
	public void onStart() {}
	public void onStop() {}
	public void onPause() {}
	public void onResume() {}
	public void onDestroy() {}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	public void onStartupFinished() {}
}
