// Stand-in for the Flurry Analytics SDK: keeps the session and the events logged in it, and answers
// each logEvent from them. Nothing leaves the device; each step is logged under the tag "FlurryAgent".
// System property stub.flurry.limit: events a session takes (default 1000).
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FlurryAgent
{
	private static final String TAG = "FlurryAgent";
	private static boolean s_InSession;
	private static int s_Session;
	private static final List<String> s_Events = new ArrayList<String>();

	public static void init(Context context, String apiKey)
	{
		Log.i(TAG, "init " + apiKey);
	}

	public static void onStartSession(Context context)
	{
		if (s_InSession)
			return;
		s_InSession = true;
		s_Session++;
		s_Events.clear();
		Log.i(TAG, "session " + s_Session + " started");
	}

	public static void onEndSession(Context context)
	{
		if (!s_InSession)
			return;
		s_InSession = false;
		Log.i(TAG, "session " + s_Session + " ended, events " + s_Events);
	}

	public static void setUserId(String userId)
	{
		Log.i(TAG, "user " + userId);
	}

	public static FlurryEventRecordStatus logEvent(String event)
	{
		return logEvent(event, null, false);
	}

	public static FlurryEventRecordStatus logEvent(String event, boolean timed)
	{
		return logEvent(event, null, timed);
	}

	public static FlurryEventRecordStatus logEvent(String event, Map<String, String> params, boolean timed)
	{
		FlurryEventRecordStatus status = FlurryEventRecordStatus.kFlurryEventRecorded;
		if (!s_InSession)
			status = FlurryEventRecordStatus.kFlurryEventFailed;
		else if (s_Events.size() >= Integer.parseInt(System.getProperty("stub.flurry.limit", "1000")))
			status = FlurryEventRecordStatus.kFlurryEventLogCountExceeded;
		else
			s_Events.add(event + (params != null ? params.toString() : "") + (timed ? " timed" : ""));
		Log.i(TAG, "logEvent " + event + " " + params + " timed=" + timed + ": " + status);
		return status;
	}
}
