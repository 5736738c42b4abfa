package com.lanlerel.ZenPinball;

import com.chartboost.sdk.ChartboostDelegate;
import com.lanlerel.px.JniLib;

/**
 * Reports how each shown interstitial or rewarded video ended, once, to the callback ID set before
 * the show: 0 for a dismissed interstitial or a completed rewarded video, -1 for a rewarded video
 * dismissed before it completed.
 */
public class AdDelegateChartboost extends ChartboostDelegate
{
	/**
	 * -1 means no pending request.
	 */
	private int m_CallbackID = -1;
	
	public void SetCallBackID(int p_CallbackID)
	{
		m_CallbackID = p_CallbackID;
	}
	
	private void DoCallback(int p_Result)
	{
		if(m_CallbackID != -1)
			JniLib.onRequestCompleted(m_CallbackID, p_Result, null);
		
		m_CallbackID = -1;
	}

	@Override
	public void didDismissInterstitial(String location)
	{
		DoCallback(0);
	}

	@Override
	public void didCompleteRewardedVideo(String location, int reward)
	{
		DoCallback(0);
	}

	@Override
	public void didDismissRewardedVideo(String location)
	{
		// Dropped after a completion, which already answered the request.
		DoCallback(-1);
	}
}
