// Stand-in for Unity Ads 1.x: init fetches an ad (on the main looper; fails when stub.ads.fail, a
// comma list of ad SDK names, holds "UnityAds") that any zone can show; show plays it (skipped
// when stub.ads.skip holds "UnityAds"), hides it and fetches the next.
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds
{
	private static IUnityAdsListener s_Listener;
	private static boolean s_Ready;

	public static void init(Activity activity, String gameId, IUnityAdsListener listener)
	{
		s_Listener = listener;
		s_Ready = false;
		fetch();
	}

	public static void changeActivity(Activity activity) {}

	public static void setZone(String zoneId) {}

	public static boolean canShow()
	{
		return s_Ready;
	}

	public static void show()
	{
		s_Ready = false;
		post(() ->
		{
			s_Listener.onShow();
			s_Listener.onVideoStarted();
			s_Listener.onVideoCompleted(null, stubbed("stub.ads.skip"));
			s_Listener.onHide();
			fetch();
		});
	}

	private static void fetch()
	{
		post(() ->
		{
			s_Ready = !stubbed("stub.ads.fail");
			if (s_Ready)
				s_Listener.onFetchCompleted();
			else
				s_Listener.onFetchFailed();
		});
	}

	private static boolean stubbed(String key)
	{
		return ("," + System.getProperty(key, "").replace(" ", "") + ",").contains(",UnityAds,");
	}

	private static void post(Runnable runnable)
	{
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
