package com.lanlerel.px;

import android.content.Intent;
import android.os.Bundle;

/**
 * A component that the activity hosts and looks up by getServiceName(). The activity registers it,
 * then forwards its own lifecycle and activity results to it.
 */
public abstract class PXService
{
	protected PXActivity m_Activity;

	public abstract String getServiceName();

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
}
