// Stand-in for the AdColony SDK 2.x: configure loads each zone (on the main looper), listeners hear
// availability, a show consumes the zone's ad and loads the next. stub.ads.fail / stub.ads.skip
// (comma lists of ad SDK names) holding "AdColony" make loads fail / shown videos be skipped.
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdColony
{
	static final Map<String, Boolean> s_Ready = new HashMap<String, Boolean>();
	static final List<AdColonyAdAvailabilityListener> s_AvailabilityListeners = new ArrayList<AdColonyAdAvailabilityListener>();
	static final List<AdColonyV4VCListener> s_V4VCListeners = new ArrayList<AdColonyV4VCListener>();

	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds)
	{
		s_Ready.clear();
		s_AvailabilityListeners.clear();
		s_V4VCListeners.clear();
		for (String zone : zoneIds)
			if (zone != null)
				load(zone);
	}

	public static void pause() {}

	public static void resume(Activity activity) {}

	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener)
	{
		s_AvailabilityListeners.add(listener);
	}

	public static void addV4VCListener(AdColonyV4VCListener listener)
	{
		s_V4VCListeners.add(listener);
	}

	static void load(final String zone)
	{
		post(() -> setReady(zone, !stubbed("stub.ads.fail")));
	}

	static void setReady(String zone, boolean ready)
	{
		s_Ready.put(zone, ready);
		for (AdColonyAdAvailabilityListener listener : new ArrayList<AdColonyAdAvailabilityListener>(s_AvailabilityListeners))
			listener.onAdColonyAdAvailabilityChange(ready, zone);
	}

	static boolean stubbed(String key)
	{
		return ("," + System.getProperty(key, "").replace(" ", "") + ",").contains(",AdColony,");
	}

	static void post(Runnable runnable)
	{
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
