// Stand-in for the Chartboost SDK 6.x: caches one ad per kind and location (on the main looper;
// fails when stub.ads.fail, a comma list of ad SDK names, holds "Chartboost"), shows a cached ad
// and tells the delegate how it ended; a rewarded video is completed unless stub.ads.skip holds
// "Chartboost".
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Libraries.CBLogging;

import java.util.HashSet;
import java.util.Set;

/**
 * Cached ads are kind-and-location keys in one static set that startWithAppId empties; showing an
 * uncached ad does nothing, while a shown one is dropped, reported to the delegate on the main
 * looper and recached when auto cache is on. Logging, lifecycle and More Apps calls do nothing
 * here.
 */
public class Chartboost
{
	private static final Set<String> s_Cached = new HashSet<String>();
	private static ChartboostDelegate s_Delegate;
	private static boolean s_AutoCache;

	public static void startWithAppId(Activity activity, String appId, String appSignature)
	{
		s_Cached.clear();
	}

	public static void setLoggingLevel(CBLogging.Level level) {}

	public static void setDelegate(ChartboostDelegate delegate)
	{
		s_Delegate = delegate;
	}

	public static void onCreate(Activity activity) {}

	public static void onStart(Activity activity) {}

	public static void onStop(Activity activity) {}

	public static void onPause(Activity activity) {}

	public static void onResume(Activity activity) {}

	public static void setAutoCacheAds(boolean autoCache)
	{
		s_AutoCache = autoCache;
	}

	public static void cacheInterstitial(String location)
	{
		cache("interstitial " + location);
	}

	public static void cacheRewardedVideo(String location)
	{
		cache("rewarded " + location);
	}

	public static void cacheMoreApps(String location) {}

	public static boolean hasInterstitial(String location)
	{
		return s_Cached.contains("interstitial " + location);
	}

	public static boolean hasRewardedVideo(String location)
	{
		return s_Cached.contains("rewarded " + location);
	}

	public static void showInterstitial(final String location)
	{
		if (s_Cached.remove("interstitial " + location))
			post(() ->
			{
				s_Delegate.didDismissInterstitial(location);
				if (s_AutoCache)
					cacheInterstitial(location);
			});
	}

	public static void showRewardedVideo(final String location)
	{
		if (s_Cached.remove("rewarded " + location))
			post(() ->
			{
				if (!stubbed("stub.ads.skip"))
					s_Delegate.didCompleteRewardedVideo(location, 1);
				s_Delegate.didDismissRewardedVideo(location);
				if (s_AutoCache)
					cacheRewardedVideo(location);
			});
	}

	private static void cache(final String ad)
	{
		post(() ->
		{
			if (stubbed("stub.ads.fail"))
				s_Cached.remove(ad);
			else
				s_Cached.add(ad);
		});
	}

	private static boolean stubbed(String key)
	{
		return ("," + System.getProperty(key, "").replace(" ", "") + ",").contains(",Chartboost,");
	}

	private static void post(Runnable runnable)
	{
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
