/*
 * Checks local notifications scheduled with a delay, the registration broadcast at launch, the
 * push payload id, and how semicolon-separated push strings become engine notification callbacks.
 * Every test starts from a fresh launch. shown() reads what was posted to the shadowed
 * NotificationManager, and callbacks() keeps only notificationCallback entries from Engine.calls.
 */
package com.lanlerel.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.lanlerel.host.Device;
import com.lanlerel.host.Engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest
{
	@Before
	public void setUp() throws Exception
	{
		Device.launch();
	}

	private static List<Notification> shown()
	{
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static List<String> callbacks()
	{
		return Engine.calls.stream().filter(c -> c.startsWith("notificationCallback")).collect(Collectors.toList());
	}

	@Test
	public void localNotificationShowsAfterItsDelayAndItsTapIsAPushStart() throws Exception
	{
		// The delay is 5 seconds: after 4 seconds firing alarms posts nothing, and one more second
		// makes the notification appear.
		Device.run("LocalPushNotification.CreateLocalPushNotification \"Title\" \"Text\" 5");
		Device.run("!sleep 4");
		Device.run("!alarms");
		assertTrue(shown().isEmpty());
		Device.run("!sleep 1");
		Device.run("!alarms");
		Notification n = shown().get(0);
		assertEquals("Title Text", n.extras.getString(Notification.EXTRA_TITLE) + " " + n.extras.getString(Notification.EXTRA_TEXT));
		Device.run("!tap");
		// Tapping sets the started-from-push flag; reading it clears it, so the second read is
		// false.
		assertEquals(true, Device.run("LocalPushNotification.IsStartedFromPush"));
		assertEquals(false, Device.run("LocalPushNotification.IsStartedFromPush"));
	}

	@Test
	public void registrationAtStartIsBroadcastWithoutASentToken() throws Exception
	{
		List<Intent> received = new ArrayList<Intent>();
		// The receiver is registered before "!launch" so it catches the broadcast sent then;
		// exactly one arrives, and no sent-token flag is stored.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) { received.add(intent); }
		}, new IntentFilter(QuickstartPreferences.REGISTRATION_COMPLETE));
		Device.run("!launch");
		assertEquals(1, received.size());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).contains(QuickstartPreferences.SENT_TOKEN_TO_SERVER));
	}

	@Test
	public void pushPayloadIdIsAnsweredOnce() throws Exception
	{
		// Empty string means no payload. After setPushPayload the id is answered once, then the
		// answer is empty again.
		assertEquals("", Device.run("PushNotificationService.IsGameStartedViaPushNotification"));
		Device.run("PushNotificationService.setPushPayload \"42\" \"New table\" \"payload\"");
		assertEquals("42", Device.run("PushNotificationService.IsGameStartedViaPushNotification"));
		assertEquals("", Device.run("PushNotificationService.IsGameStartedViaPushNotification"));
	}

	@Test
	public void eachPushCommandCallsTheEngine() throws Exception
	{
		// Fields are id, language, command, then arguments. MultiTableReleased gathers the
		// trailing fields into a list, and NewTableReleased and TexturedInform parse their numeric
		// fields as ints.
		for (String push : new String[] { "1;en;MultiTableReleasedCommand;New;10;11", "2;en;ShowBundleCommand;b7", "3;en;InformCommand;Hi",
				"4;en;NewTableReleasedCommand;12;3;play;Out", "5;en;TexturedInformCommand;Look;99", "6;en;OpenURLCommand;http://localhost/n;Read" })
			Device.run("JniLib.ProcessPushNotification \"" + push + "\"");
		assertEquals(Arrays.asList("notificationCallbackMultiTableReleased(\"1\", \"New\", [\"10\", \"11\"])", "notificationCallbackShowBundle(\"2\", \"b7\")",
				"notificationCallbackInform(\"3\", \"Hi\")", "notificationCallbackTableReleased(\"4\", 12, 3, \"play\", \"Out\")",
				"notificationCallbackTexturedInform(\"5\", \"Look\", 99)", "notificationCallbackOpenURL(\"6\", \"http://localhost/n\", \"Read\")"), callbacks());
	}

	@Test
	public void malformedPushCallsNothing() throws Exception
	{
		// Each is rejected: too few fields, a missing argument, an unknown command, or a
		// non-numeric value where an int is parsed. Not even a partial callback reaches the
		// engine.
		for (String push : new String[] { "1;en", "2;en;ShowBundleCommand", "3;en;MultiTableReleasedCommand;New", "4;en;NewTableReleasedCommand;12;3;play",
				"5;en;DanceCommand;x", "6;en;NewTableReleasedCommand;twelve;3;play;Out", "7;en;TexturedInformCommand;Look;tex" })
			Device.run("JniLib.ProcessPushNotification \"" + push + "\"");
		assertEquals(Arrays.asList(), callbacks());
	}
}
