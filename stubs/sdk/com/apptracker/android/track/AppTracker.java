// Stand-in for the Leadbolt AppTracker SDK: caches one ad per location (on the main looper; fails
// when stub.ads.fail, a comma list of ad SDK names, holds "Leadbolt"); loadModule shows the cached ad
// as a video, watched unless stub.ads.skip holds "Leadbolt", then closes it and, with auto cache,
// caches the next.
package com.apptracker.android.track;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.apptracker.android.listener.AppModuleListener;

import java.util.HashSet;
import java.util.Set;

public class AppTracker
{
	public static final boolean ENABLE_AUTO_CACHE = true;

	private static final Set<String> s_Cached = new HashSet<String>();
	private static AppModuleListener s_Listener;
	private static boolean s_AutoCache;

	public static void setModuleListener(AppModuleListener listener)
	{
		s_Listener = listener;
	}

	public static void startSession(Context context, String apiKey, boolean autoCache)
	{
		s_AutoCache = autoCache;
		s_Cached.clear();
	}

	public static void loadModuleToCache(Context context, final String location)
	{
		post(() ->
		{
			if (stubbed("stub.ads.fail"))
			{
				s_Cached.remove(location);
				s_Listener.onModuleFailed(location, "no ad available", true);
			}
			else
			{
				s_Cached.add(location);
				s_Listener.onModuleCached(location);
			}
		});
	}

	public static boolean isAdReady(String location)
	{
		return s_Cached.contains(location);
	}

	public static void loadModule(final Context context, final String location)
	{
		s_Cached.remove(location);
		post(() ->
		{
			s_Listener.onModuleLoaded(location);
			s_Listener.onMediaFinished(!stubbed("stub.ads.skip"));
			s_Listener.onModuleClosed(location);
			if (s_AutoCache)
				loadModuleToCache(context, location);
		});
	}

	private static boolean stubbed(String key)
	{
		return ("," + System.getProperty(key, "").replace(" ", "") + ",").contains(",Leadbolt,");
	}

	private static void post(Runnable runnable)
	{
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
