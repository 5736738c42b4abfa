// Stand-in for the Google Mobile Ads interstitial: loadAd loads one ad (on the main looper; fails
// when stub.ads.fail, a comma list of ad SDK names, holds "AdMob"), show opens and closes it.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd
{
	private AdListener m_Listener;
	private boolean m_Loaded;

	public InterstitialAd(Context context) {}

	public void setAdUnitId(String adUnitId) {}

	public void setAdListener(AdListener listener)
	{
		m_Listener = listener;
	}

	public boolean isLoaded()
	{
		return m_Loaded;
	}

	public void loadAd(AdRequest request)
	{
		new Handler(Looper.getMainLooper()).post(() ->
		{
			m_Loaded = !("," + System.getProperty("stub.ads.fail", "").replace(" ", "") + ",").contains(",AdMob,");
			if (m_Loaded)
				m_Listener.onAdLoaded();
			else
				m_Listener.onAdFailedToLoad(3); // no fill
		});
	}

	public void show()
	{
		m_Loaded = false;
		new Handler(Looper.getMainLooper()).post(() -> m_Listener.onAdClosed());
	}
}
