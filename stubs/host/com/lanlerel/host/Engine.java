// Stand-in for the game's native engine (C++, not in this repository): a Robolectric shadow of JniLib
// that answers every native method. Each call the Java side makes into the engine is kept in `calls`
// and printed as "native name(args)". The engine's id tables and its own answers (quit, 24-bit frame
// buffer) are set by the script or the tests.
package com.lanlerel.host;

import com.lanlerel.Interfaces.OnlineInterface;
import com.lanlerel.ZenPinball.JobRunResult;
import com.lanlerel.px.Job;
import com.lanlerel.px.JniLib;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Every native is answered in Java: each call is recorded and printed through call, and the
 * answers are fixed rather than computed. Key, motion, receipt and display checks give false, the
 * first leaderboard id is null, the id lookups return the script's tables (null for an id never
 * set), and generateNonce gives a fresh random long. step is recorded only on the first frame and
 * onJobTick once per job id, because a call recorded every frame would grow calls each round and
 * keep Device.settle from going quiet.
 */
@Implements(JniLib.class)
public class Engine
{
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	public static final Map<Integer, String> leaderboardIds = new HashMap<Integer, String>();
	public static final Map<Integer, String> achievementIds = new HashMap<Integer, String>();
	/** The engine's own answers, set by the script: quit asks the activity to end, frameBuffer24Bit holds from the next launch. */
	public static boolean quit, frameBuffer24Bit;
	private static final Set<Integer> ticking = new HashSet<Integer>();
	private static int frames;

	public static void reset()
	{
		calls.clear();
		ticking.clear();
		frames = 0;
		quit = false;
	}

	/** The last call to the named native, or null. */
	public static String last(String name)
	{
		synchronized (calls)
		{
			for (int i = calls.size() - 1; i >= 0; i--)
				if (calls.get(i).startsWith(name + "("))
					return calls.get(i);
		}
		return null;
	}

	private static void call(String name, Object... args)
	{
		StringBuilder line = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++)
			line.append(i > 0 ? ", " : "").append(render(args[i]));
		calls.add(line.append(')').toString());
		System.out.println("native " + line);
	}

	public static String render(Object value)
	{
		return render(value, 0);
	}

	private static String render(Object value, int depth)
	{
		if (value == null)
			return "null";
		if (value instanceof CharSequence)
			return "\"" + value + "\"";
		if (value instanceof byte[])
			return "byte[" + ((byte[]) value).length + "] \"" + new String((byte[]) value, StandardCharsets.UTF_8) + "\"";
		Class<?> type = value.getClass();
		if (value instanceof Number || value instanceof Boolean || value instanceof Character || type.isEnum())
			return String.valueOf(value);
		// Containers and objects are rendered to at most three levels below the value; anything
		// deeper prints as "...", so an object graph that refers back to itself still ends.
		if (depth > 3)
			return "...";
		List<String> items = new ArrayList<String>();
		if (type.isArray())
		{
			for (int i = 0; i < Array.getLength(value); i++)
				items.add(render(Array.get(value, i), depth + 1));
			return items.toString();
		}
		if (value instanceof Collection)
		{
			for (Object item : (Collection<?>) value)
				items.add(render(item, depth + 1));
			return items.toString();
		}
		if (value instanceof Map)
		{
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
				items.add(e.getKey() + "=" + render(e.getValue(), depth + 1));
			return "{" + String.join(", ", items) + "}";
		}
		if (type.getName().startsWith("java") || type.getName().startsWith("android") || type.getName().startsWith("org.json"))
			return String.valueOf(value);
		for (Class<?> c = type; c != Object.class; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
			{
				if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic())
					continue;
				try
				{
					f.setAccessible(true);
					items.add(f.getName() + "=" + render(f.get(value), depth + 1));
				}
				catch (Exception e)
				{
					items.add(f.getName() + "=?");
				}
			}
		return type.getSimpleName() + "{" + String.join(", ", items) + "}";
	}

	@Implementation protected static void step() { if (frames++ == 0) call("step"); }
	@Implementation protected static void onJobTick(int jobID, Job job) { if (ticking.add(jobID)) call("onJobTick", jobID, job); }
	@Implementation protected static String getLeaderboardStringIDByID(int ID) { call("getLeaderboardStringIDByID", ID); return leaderboardIds.get(ID); }
	@Implementation protected static String getAchievementStringIDByID(int ID) { call("getAchievementStringIDByID", ID); return achievementIds.get(ID); }
	@Implementation protected static long generateNonce() { call("generateNonce"); return new Random().nextLong(); }
	@Implementation protected static void notificationCallbackMultiTableReleased(String notificationID, String text, Object[] tableIDs) { call("notificationCallbackMultiTableReleased", notificationID, text, tableIDs); }
	@Implementation protected static void notificationCallbackShowBundle(String notificationID, String bundleID) { call("notificationCallbackShowBundle", notificationID, bundleID); }
	@Implementation protected static void notificationCallbackInform(String notificationID, String text) { call("notificationCallbackInform", notificationID, text); }
	@Implementation protected static void notificationCallbackTableReleased(String notificationID, int tableID, int bundleID, String actionString, String message) { call("notificationCallbackTableReleased", notificationID, tableID, bundleID, actionString, message); }
	@Implementation protected static void notificationCallbackTexturedInform(String notificationID, String message, int textureID) { call("notificationCallbackTexturedInform", notificationID, message, textureID); }
	@Implementation protected static void notificationCallbackOpenURL(String notificationID, String URL, String message) { call("notificationCallbackOpenURL", notificationID, URL, message); }
	@Implementation protected static boolean onMotion(int pointerID, float x, float y, float pressure, float size, float pressur2e, float size2, float pressure3, float size3, float pressure4, float size4) { call("onMotion", pointerID, x, y, pressure, size, pressur2e, size2, pressure3, size3, pressure4, size4); return false; }
	@Implementation protected static boolean onKeyDown(int keyCode) { call("onKeyDown", keyCode); return false; }
	@Implementation protected static boolean onKeyUp(int keyCode) { call("onKeyUp", keyCode); return false; }
	@Implementation protected static void init(int width, int height, String internalPath) { call("init", width, height, internalPath); }
	@Implementation protected static boolean needToQuit() { if (frames == 1 || quit) call("needToQuit"); return quit; }
	@Implementation protected static void shutdown() { call("shutdown"); }
	@Implementation protected static void threadedInit() { call("threadedInit"); }
	@Implementation protected static void onResume() { call("onResume"); }
	@Implementation protected static void onPause() { call("onPause"); }
	@Implementation protected static void onSurfaceCreated() { call("onSurfaceCreated"); }
	@Implementation protected static void onWindowFocusChanged(boolean focus) { call("onWindowFocusChanged", focus); }
	@Implementation protected static void onSurfaceChanged(int width, int height) { call("onSurfaceChanged", width, height); }
	@Implementation protected static void orientation(int iOrientation) { call("orientation", iOrientation); }
	@Implementation protected static void accelerometer(float f_x, float f_y, float f_z) { call("accelerometer", f_x, f_y, f_z); }
	@Implementation protected static void touchAdd(int pointerId, float x, float y, float pressure) { call("touchAdd", pointerId, x, y, pressure); }
	@Implementation protected static void touchLock() { call("touchLock"); }
	@Implementation protected static void touchRemoveAll() { call("touchRemoveAll"); }
	@Implementation protected static void touchUnlock() { call("touchUnlock"); }
	@Implementation protected static String getFirstLeaderboardStringID() { call("getFirstLeaderboardStringID"); return null; }
	@Implementation protected static void saveGame() { call("saveGame"); }
	@Implementation protected static void writeLog(String tag, String msg) { call("writeLog", tag, msg); }
	@Implementation protected static void onUserLoggedIn(OnlineInterface.UserData data) { call("onUserLoggedIn", data); }
	@Implementation protected static void onUserLoggedOut(OnlineInterface.UserData data) { call("onUserLoggedOut", data); }
	@Implementation protected static void onDashboardAppear() { call("onDashboardAppear"); }
	@Implementation protected static void onKiipSwarm(String cpid) { call("onKiipSwarm", cpid); }
	@Implementation protected static void onDashboardDisappear() { call("onDashboardDisappear"); }
	@Implementation protected static void onOnlineStateChanged(boolean enable) { call("onOnlineStateChanged", enable); }
	@Implementation protected static void onJobFinished(int jobID, int callbackID, JobRunResult jobRunResult) { call("onJobFinished", jobID, callbackID, jobRunResult); }
	@Implementation protected static void onSwarmUserLoginStateChangedForGGSMigration(boolean login, String message) { call("onSwarmUserLoginStateChangedForGGSMigration", login, message); }
	@Implementation protected static void onSwarmOnlineStateChangedForGGSMigration(boolean isNetworkAvailable) { call("onSwarmOnlineStateChangedForGGSMigration", isNetworkAvailable); }
	@Implementation protected static void onRequestCompleted(int callbackID, int isNetworkAvailable, Object result) { call("onRequestCompleted", callbackID, isNetworkAvailable, result); }
	@Implementation protected static void muteMusic() { call("muteMusic"); }
	@Implementation protected static boolean verifyWTReceipt(long userId, String receiptDataAsJSON, String signatureFromWT) { call("verifyWTReceipt", userId, receiptDataAsJSON, signatureFromWT); return false; }
	@Implementation protected static void onPurchaseStateChangedSamsungPlasma(String receipt) { call("onPurchaseStateChangedSamsungPlasma", receipt); }
	@Implementation protected static boolean Use24BitFrameBuffer() { call("Use24BitFrameBuffer"); return frameBuffer24Bit; }
	@Implementation protected static boolean IsUnlimitedDisplay() { call("IsUnlimitedDisplay"); return false; }
}
