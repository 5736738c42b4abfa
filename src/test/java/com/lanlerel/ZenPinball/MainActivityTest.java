/*
 * Launches the main activity through Device and checks that it registers every named interface and
 * service. Lifecycle changes, activity results, key, touch, tilt and rotation events must reach
 * registered interfaces and the engine, and an engine quit must destroy the activity. Engine.calls
 * records engine calls in order, so tests compare exact prefixes, suffixes or containment.
 */
package com.lanlerel.ZenPinball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanlerel.host.Device;
import com.lanlerel.host.Engine;
import com.lanlerel.px.JniLib;
import com.lanlerel.px.PXInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void startRegistersEveryComponentAndStartsTheEngine() throws Exception
	{
		MainActivity activity = Device.launch();
		assertSame(activity, JniLib.getActivity());
		// Each name must resolve to a component reporting that same name; "Facebook" is registered
		// both as an interface and as a service.
		for (String name : new String[] { "Flurry", "Kiip", "Facebook", "Leaderboard", "Trophy", "Online", "LicenseChecker" })
			assertEquals(name, activity.getInterface(name).getTypeName());
		for (String name : new String[] { "LocalPushNotification", "PushNotificationService", "AppsFlyer", "KiipService", "Facebook",
				"AdColony", "AdMob", "Chartboost", "Leadbolt", "UnityAds", "ZenAd", "GoogleGamesService", "UserAccount",
				"GoogleUserAuthToken", "BackgroundMusicService" })
			assertEquals(name, activity.getService(name).getServiceName());
		// The first five engine calls must come in exactly this order. The sixth is init, whose
		// final argument ends with the files directory path, and the seventh is the first step().
		assertEquals(Arrays.asList("orientation(0)", "Use24BitFrameBuffer()", "onResume()", "onWindowFocusChanged(true)", "onSurfaceCreated()"), Engine.calls.subList(0, 5));
		assertTrue(Engine.calls.get(5).startsWith("init(") && Engine.calls.get(5).endsWith(activity.getFilesDir().getAbsolutePath() + "\")"));
		assertEquals("step()", Engine.calls.get(6));
	}

	@Test
	public void lifecycleStartupAndInputReachComponentsAndEngine() throws Exception
	{
		final List<String> heard = new ArrayList<String>();
		// The probe is added after launch, so its "start" can only come from the "!restart" below,
		// not from the initial launch.
		Device.launch().addInterface(new PXInterface()
		{
			public String getTypeName() { return "Probe"; }
			public void onStart() { heard.add("start"); }
			public void onStop() { heard.add("stop"); }
			public void onPause() { heard.add("pause"); }
			public void onResume() { heard.add("resume"); }
			public void onActivityResult(int requestCode, int resultCode, Intent data) { heard.add("result " + requestCode); }
			public void onStartupFinished() { heard.add("startup"); }
		});
		Device.run("!pause");
		Device.run("!stop");
		Device.run("!restart");
		Device.run("JniLib.OnStartupFinished");
		Intent request = new Intent("pick");
		Device.activity().startActivityForResult(request, 7);
		shadowOf(Device.activity()).receiveResult(request, 0, null);
		// Restart delivers start then resume; the activity result reaches the interface with its
		// request code 7.
		assertEquals(Arrays.asList("pause", "stop", "start", "resume", "startup", "result 7"), heard);
		assertTrue(Engine.calls.containsAll(Arrays.asList("onPause()", "onResume()")));
		Device.run("!key 21");
		Device.run("!touch 100 300");
		// One "!key" yields both key down and up for code 21; a touch becomes touchAdd for pointer
		// 0 at pressure 1.0.
		assertTrue(Engine.calls.containsAll(Arrays.asList("onKeyDown(21)", "onKeyUp(21)", "touchAdd(0, 100.0, 300.0, 1.0)")));
	}

	@Test
	public void sensorRotationPauseAndQuitReachTheEngine() throws Exception
	{
		Device.launch();
		Device.run("!tilt 0.5 -9.8 1");
		Device.run("!pause");
		Device.run("!tilt 2 2 2");
		// Pausing saves the game before onPause, and the tilt sent while paused never reaches the
		// engine, so the first tilt is third from last.
		assertEquals(Arrays.asList("accelerometer(0.5, -9.8, 1.0)", "saveGame()", "onPause()"), Engine.calls.subList(Engine.calls.size() - 3, Engine.calls.size()));
		Device.run("!resume");
		Device.run("!rotate 90");
		// Rotating by 90 reports orientation 1, where launch reported 0.
		assertEquals("orientation(1)", Engine.last("orientation"));
		Device.run("!engine quit");
		assertTrue(Device.activity().isDestroyed());
		// Quitting finishes the activity, and shutdown() is the last engine call.
		assertEquals("shutdown()", Engine.calls.get(Engine.calls.size() - 1));
	}
}
