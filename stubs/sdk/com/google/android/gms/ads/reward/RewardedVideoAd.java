// Stand-in for the Google Mobile Ads rewarded video: loadAd loads one video (on the main looper;
// fails when stub.ads.fail, a comma list of ad SDK names, holds "AdMob"); show plays it and
// rewards only when it is not skipped (stub.ads.skip holding "AdMob"), then closes it.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd
{
	private RewardedVideoAdListener m_Listener;
	private boolean m_Loaded;

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener)
	{
		m_Listener = listener;
	}

	public boolean isLoaded()
	{
		return m_Loaded;
	}

	public void loadAd(String adUnitId, AdRequest request)
	{
		new Handler(Looper.getMainLooper()).post(() ->
		{
			m_Loaded = !stubbed("stub.ads.fail");
			if (m_Loaded)
				m_Listener.onRewardedVideoAdLoaded();
			else
				m_Listener.onRewardedVideoAdFailedToLoad(3); // no fill
		});
	}

	public void show()
	{
		m_Loaded = false;
		new Handler(Looper.getMainLooper()).post(() ->
		{
			if (!stubbed("stub.ads.skip"))
				m_Listener.onRewarded(new RewardItem() {});
			m_Listener.onRewardedVideoAdClosed();
		});
	}

	private static boolean stubbed(String key)
	{
		return ("," + System.getProperty(key, "").replace(" ", "") + ",").contains(",AdMob,");
	}
}
