// Stand-in for the AppsFlyer SDK: logs the tracked events (under the tag "AppsFlyerLib")
// and hands the launch intent's deep link (its data URI's query parameters) to the conversion
// listener on the main looper. No install conversion data: that needs the maker's server.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib
{
	private static final String TAG = "AppsFlyerLib";
	private static final AppsFlyerLib s_Instance = new AppsFlyerLib();
	private AppsFlyerConversionListener m_Listener;
	private int m_Tracked;

	public static AppsFlyerLib getInstance()
	{
		return s_Instance;
	}

	public void startTracking(Application application, String devKey)
	{
		Log.i(TAG, "startTracking " + devKey);
	}

	public void registerConversionListener(Context context, AppsFlyerConversionListener listener)
	{
		m_Listener = listener;
	}

	public void sendDeepLinkData(Activity activity)
	{
		final Uri uri = activity.getIntent().getData();
		final AppsFlyerConversionListener listener = m_Listener;
		if (uri == null || listener == null)
			return;
		final Map<String, String> data = new HashMap<String, String>();
		if (uri.isHierarchical())
			for (String name : uri.getQueryParameterNames())
				data.put(name, uri.getQueryParameter(name));
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				listener.onAppOpenAttribution(data);
			}
		});
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues)
	{
		Log.i(TAG, "trackEvent #" + (++m_Tracked) + " " + eventName + " " + eventValues);
	}
}
