package com.lanlerel.px;

import android.content.Intent;
import android.os.Bundle;

/**
 * What services and interfaces share: the activity hosts them, hands itself to each, and forwards its
 * lifecycle and activity results to them.
 */
public abstract class PXComponent
{
	protected PXActivity m_Activity;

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
