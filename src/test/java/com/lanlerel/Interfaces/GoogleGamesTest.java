/*
 * Robolectric tests of achievements and sign-in: setUp maps engine achievement ids 1 and 2 to
 * string ids, "!account" signs a player in, and each answer is read back from the engine's
 * recorded onRequestCompleted calls as callback id, status and payload.
 */
package com.lanlerel.Interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanlerel.host.Device;
import com.lanlerel.host.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Achievements ("Trophy") and sign-in ("Online") through Google Play Games. */
@RunWith(RobolectricTestRunner.class)
public class GoogleGamesTest {

	@Before
	public void setUp() throws Exception {
		Device.launch();
		Device.run("!achievement-id 1 \"ach_a\"");
		Device.run("!achievement-id 2 \"ach_b\"");
	}

	/** Runs the line; answers the engine's last onRequestCompleted. */
	private static String run(String line) throws Exception {
		Device.run(line);
		return Engine.last("onRequestCompleted");
	}

	/**
	 * Builds the expected answer of an achievement load for callbackID: status 0 with the entry's
	 * string id and its unlocked flag.
	 */
	private static String entry(int callbackID, String id, boolean unlocked) {
		return "onRequestCompleted(" + callbackID + ", 0, GoogleAchievementEntry{achievementID=\"" + id + "\", unlocked=" + unlocked + "})";
	}

	@Test
	public void unlockedAchievementShowsUnlocked() throws Exception {
		Device.run("!account ach@example.com");
		// A load before the unlock reports it locked, the unlock answers 0 with no payload, and a
		// second load of id 1 reports it unlocked while id 2 stays locked.
		assertEquals(entry(1, "ach_a", false), run("JniLib.loadAchiInfo 1 1"));
		assertEquals("onRequestCompleted(2, 0, null)", run("JniLib.unlockAchivement 1 2"));
		assertEquals(entry(3, "ach_a", true), run("JniLib.loadAchiInfo 1 3"));
		assertEquals(entry(4, "ach_b", false), run("JniLib.loadAchiInfo 2 4"));
	}

	@Test
	public void achievementsFailWithoutPlayerOrId() throws Exception {
		// With no player signed in, unlocking answers -1 and loading -2; id 9, which setUp never
		// maps, gives the same codes even once a player is signed in.
		assertEquals("onRequestCompleted(1, -1, null)", run("JniLib.unlockAchivement 1 1"));
		assertEquals("onRequestCompleted(2, -2, null)", run("JniLib.loadAchiInfo 1 2"));
		Device.run("!account noid@example.com");
		assertEquals("onRequestCompleted(3, -1, null)", run("JniLib.unlockAchivement 9 3"));
		assertEquals("onRequestCompleted(4, -2, null)", run("JniLib.loadAchiInfo 9 4"));
	}

	@Test
	public void autoLoginSignsInWithAGoogleAccountOnly() throws Exception {
		// Before any account the auto-login answers -1; adding one logs the player in and sets the
		// online state, auto-login then answers 0, and stopping the activity logs out while
		// auto-login still answers 0.
		assertEquals("onRequestCompleted(1, -1, null)", run("JniLib.TryAutoLoginToOnlineInterface 1"));
		Device.run("!account auto@example.com");
		assertEquals("onUserLoggedIn(GoogleUserData{playerID=\"auto@example.com\"})", Engine.last("onUserLoggedIn"));
		assertEquals("onOnlineStateChanged(true)", Engine.last("onOnlineStateChanged"));
		assertEquals("onRequestCompleted(2, 0, null)", run("JniLib.TryAutoLoginToOnlineInterface 2"));
		Device.run("!stop");
		assertEquals("onUserLoggedOut(GoogleUserData{playerID=\"auto@example.com\"})", Engine.last("onUserLoggedOut"));
		assertEquals("onOnlineStateChanged(false)", Engine.last("onOnlineStateChanged"));
		assertEquals("onRequestCompleted(3, 0, null)", run("JniLib.TryAutoLoginToOnlineInterface 3"));
	}

	@Test
	public void flurryTakesThePlayerIdAfterARestart() throws Exception {
		Device.run("!account fl@example.com");
		Device.run("!stop");
		Device.run("!restart");
		// After the restart, the analytics log names the signed-in account as its user.
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(l -> l.msg.equals("user fl@example.com")));
	}
}
