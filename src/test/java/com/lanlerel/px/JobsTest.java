/*
 * Runs JniLib commands for device info, storage, downloads, dialogs, accounts and audio focus.
 * Downloads go to a local HTTP server whose address is published in the download.server property.
 * m_Files maps request paths to bodies; unmapped paths get 404, and paths under /stall block until
 * m_Stall is released so a job can be cancelled mid-download. tearDown releases the latch before
 * stopping the server so no handler thread stays blocked.
 */
package com.lanlerel.px;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Build;

import com.lanlerel.host.Device;
import com.lanlerel.host.Engine;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class JobsTest
{
	/** The local server's files by path; "/stall/..." waits for m_Stall. */
	private final Map<String, String> m_Files = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * One countDown releases every stalled request; tearDown counts down again, which does nothing
	 * once it is at zero.
	 */
	private final CountDownLatch m_Stall = new CountDownLatch(1);
	/**
	 * Written on server executor threads and read by the test thread, hence volatile.
	 */
	private volatile String m_Asked;
	private HttpServer m_Server;

	@Before
	public void setUp() throws Exception
	{
		Device.launch();
		// Port 0 lets the system pick a free loopback port, and a backlog of 0 uses the system
		// default.
		m_Server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// A cached pool keeps one stalled request from holding up others.
		m_Server.setExecutor(Executors.newCachedThreadPool());
		m_Server.createContext("/", exchange -> {
			String path = m_Asked = exchange.getRequestURI().toString();
			try { if (path.startsWith("/stall")) m_Stall.await(); } catch (InterruptedException e) {}
			byte[] body = m_Files.getOrDefault(path, "").getBytes();
			// A length of -1 sends no body; a mapped path with an empty body still answers 200.
			exchange.sendResponseHeaders(m_Files.containsKey(path) ? 200 : 404, body.length > 0 ? body.length : -1);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		m_Server.start();
		System.setProperty("download.server", "http://127.0.0.1:" + m_Server.getAddress().getPort());
	}

	@After
	public void tearDown()
	{
		m_Stall.countDown();
		m_Server.stop(0);
	}

	private static String last()
	{
		return Engine.last("onRequestCompleted");
	}

	private String download(int jobID, String path, String hash, boolean force) throws Exception
	{
		// The second number (1) comes back as the second field of onJobFinished; the file lands as
		// t.pak in external storage.
		Device.run("JniLib.downloadFileToFile " + jobID + " 1 \"" + System.getProperty("download.server") + path + "\" \"t.pak\" \"" + hash + "\" " + force);
		return Engine.last("onJobFinished");
	}

	private static String table() throws Exception
	{
		return new String(Files.readAllBytes(new File(JniLib.getExternalStoragePath(), "t.pak").toPath()));
	}

	@Test
	public void deviceInfo() throws Exception
	{
		DeviceInfo info = (DeviceInfo) Device.run("JniLib.DeviceGetDeviceInfo");
		assertEquals(Build.VERSION.RELEASE, info.osVersion);
		assertEquals(Build.MANUFACTURER + " " + Build.MODEL, info.deviceName);
		assertEquals("Android", Device.run("JniLib.GetPlatform"));
		assertEquals("1.0", Device.run("JniLib.DeviceGetGameVersionCode"));
		// The Android id must be 16 lowercase hex digits, and both getters must return the same
		// value.
		assertTrue(((String) Device.run("JniLib.getAndroidID")).matches("[0-9a-f]{16}"));
		assertEquals(Device.run("JniLib.getAndroidID"), Device.run("JniLib.DeviceGetAndroidID"));
		assertTrue(Math.abs(System.currentTimeMillis() - (Long) Device.run("JniLib.getInstalled")) < 60000);
		assertTrue((Long) Device.run("JniLib.getInternalStorageFreeSpace") > 0);
		Device.run("!network wifi");
		// Network types map as wifi 2, lte 5, none 0.
		assertEquals(2, Device.run("JniLib.DeviceGetNetworkType"));
		Device.run("!network lte");
		assertEquals(5, Device.run("JniLib.DeviceGetNetworkType"));
		Device.run("!network none");
		assertEquals(0, Device.run("JniLib.DeviceGetNetworkType"));
	}

	@Test
	public void storageFilesAndCrashLog() throws Exception
	{
		// With no card, the path is empty and free space is 0L; after mounting, the path is
		// /storage/ plus the card's label.
		assertEquals("", Device.run("JniLib.getExternalMemoryCardPath"));
		assertEquals(0L, Device.run("JniLib.getExternalMemoryCardFreeSpace"));
		Device.run("!sdcard CARD-1 /mnt/media_rw/CARD-1");
		assertEquals("/storage/CARD-1", Device.run("JniLib.getSDCardPath"));
		File table = new File(JniLib.getExternalStoragePath(), "t.pak");
		Device.run("JniLib.writeFile \"" + table + "\" \"table\"");
		assertEquals("table", table());
		Device.run("JniLib.DeleteTableByFileName 5 \"t.pak\"");
		assertFalse(table.exists());
		Device.run("JniLib.DeleteTableByFileName 6 \"t.pak\"");
		// Deleting a file that is already gone still answers success.
		assertEquals("onRequestCompleted(6, 0, null)", last());
		Device.run("JniLib.onAssertionFailed \"ball stuck\" 120 \"Dec 17\" \"15:00\"");
		// The crash log is the file whose name starts with "crash", and AppVersion is its first
		// line.
		String log = new String(Files.readAllBytes(new File(JniLib.getExternalStoragePath()).listFiles((d, n) -> n.startsWith("crash"))[0].toPath()));
		assertTrue(log.startsWith("AppVersion: 120\n") && log.contains("Text: ball stuck"));
	}

	@Test
	public void downloadsToMemoryAndFileAndPings() throws Exception
	{
		m_Files.put("/Pinball/1.0", "config");
		// Folder and version form the path /Pinball/1.0. With force false, the second fetch still
		// returns "config" although the server now serves "newer".
		Device.run("JniLib.downloadFileToMemory 1 11 \"Pinball\" \"1.0\" true");
		assertEquals("onJobFinished(1, 11, JobRunResult{m_Status=0, m_Data=byte[6] \"config\"})", Engine.last("onJobFinished"));
		m_Files.put("/Pinball/1.0", "newer");
		Device.run("JniLib.downloadFileToMemory 2 12 \"Pinball\" \"1.0\" false");
		assertEquals("onJobFinished(2, 12, JobRunResult{m_Status=0, m_Data=byte[6] \"config\"})", Engine.last("onJobFinished"));
		m_Files.put("/t.pak", "table");
		assertEquals("onJobFinished(3, 1, JobRunResult{m_Status=0, m_Data=null})", download(3, "/t.pak", "aab9e1de16f38176f86d7a92ba337a8d", false));
		assertEquals("table", table());
		Device.run("JniLib.PingURL \"" + System.getProperty("download.server") + "/ping?n=1\"");
		assertEquals("/ping?n=1", m_Asked);
	}

	@Test
	public void failedDownloadsAnswerFailureAndKeepTheOldCopy() throws Exception
	{
		m_Files.put("/t.pak", "table");
		// First stores "table" without a hash. Then changed content with the previous test's hash
		// fails, a 404 fails, and the stored copy stays "table".
		download(1, "/t.pak", "", false);
		m_Files.put("/t.pak", "tablf");
		assertEquals("onJobFinished(2, 1, JobRunResult{m_Status=-1, m_Data=null})", download(2, "/t.pak", "aab9e1de16f38176f86d7a92ba337a8d", true));
		assertEquals("onJobFinished(3, 1, JobRunResult{m_Status=-1, m_Data=null})", download(3, "/gone.pak", "", true));
		assertEquals("table", table());
		// With the server stopped, the connection fails and the job answers -1.
		m_Server.stop(0);
		Device.run("JniLib.downloadFileToMemory 4 14 \"Pinball\" \"1.0\" true");
		assertEquals("onJobFinished(4, 14, JobRunResult{m_Status=-1, m_Data=null})", Engine.last("onJobFinished"));
	}

	@Test
	public void cancelledJobReportsNothing() throws Exception
	{
		m_Files.put("/stall/1", "late");
		Device.run("JniLib.downloadFileToMemory 5 15 \"stall\" \"1\" true");
		// The stalled request keeps the job running long enough to tick; after cancel and release,
		// settle shows no onJobFinished at all.
		assertTrue(Engine.last("onJobTick").startsWith("onJobTick(5, "));
		Device.run("JniLib.cancelJob 5");
		m_Stall.countDown();
		Device.settle();
		assertNull(Engine.last("onJobFinished"));
	}

	@Test
	public void dialogsAndIntents() throws Exception
	{
		Device.run("JniLib.openSystemMsgBox 1 \"Saved\" \"Game saved\" \"Great\"");
		assertEquals("Great", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		Device.run("!dialog positive");
		assertEquals("onRequestCompleted(1, 0, null)", last());
		// The input dialog answers the entered text as a quoted string.
		Device.run("JniLib.ShowInputTextDialog \"Name\" \"Your name\" \"Player\" 2");
		Device.run("!dialog positive \"Ann\"");
		assertEquals("onRequestCompleted(2, 0, \"Ann\")", last());
		Device.run("JniLib.showEULAIfNeeded 3 \"EULA\" \"Terms\" \"Read\" \"Decline\"");
		// Neutral opens eula.html without closing the dialog; positive then accepts.
		Device.run("!dialog neutral");
		assertEquals("eula.html", shadowOf(Device.activity()).getNextStartedActivity().getData().getLastPathSegment());
		Device.run("!dialog positive");
		assertEquals("onRequestCompleted(3, 0, null)", last());
		Device.run("JniLib.showEULAIfNeeded 4 \"EULA\" \"Terms\" \"Read\" \"Decline\"");
		// Once accepted, the next call answers success at once with no dialog showing.
		assertEquals("onRequestCompleted(4, 0, null)", last());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Device.run("JniLib.rate");
		// Rating opens the store details URI for the game's package.
		assertEquals("market://details?id=com.lanlerel.alienpinball", shadowOf(Device.activity()).getNextStartedActivity().getDataString());
	}

	@Test
	public void emptyOrCancelledInputAndDeclinedEULAAnswerFailure() throws Exception
	{
		Device.run("JniLib.ShowInputTextDialog \"Name\" \"Your name\" \"Player\" 1");
		// Empty input fails like a cancel. A declined EULA answers -1, and the next call shows the
		// dialog again.
		Device.run("!dialog positive \"\"");
		assertEquals("onRequestCompleted(1, -1, null)", last());
		Device.run("JniLib.ShowInputTextDialog \"Name\" \"Your name\" \"Player\" 2");
		Device.run("!dialog negative");
		assertEquals("onRequestCompleted(2, -1, null)", last());
		Device.run("JniLib.showEULAIfNeeded 3 \"EULA\" \"Terms\" \"Read\" \"Decline\"");
		Device.run("!dialog negative");
		assertEquals("onRequestCompleted(3, -1, null)", last());
		Device.run("JniLib.showEULAIfNeeded 4 \"EULA\" \"Terms\" \"Read\" \"Decline\"");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void googleAccountAndAuthToken() throws Exception
	{
		// With two accounts, the first call needs the chooser and answers with an "S:" prefix. The
		// second answers the same account with "C:" and no dialog, and the name getter answers the
		// part before '@'.
		Device.run("!account ann@example.com");
		Device.run("!account bob@example.com");
		Device.run("JniLib.GetGoogleAccountAsync false 1");
		Device.run("!dialog positive");
		assertEquals("onRequestCompleted(1, 0, \"S:ann@example.com\")", last());
		Device.run("JniLib.GetGoogleAccountAsync false 2");
		assertEquals("onRequestCompleted(2, 0, \"C:ann@example.com\")", last());
		assertEquals("ann", Device.run("JniLib.GetGoogleAccountName"));
		Device.run("!token ann@example.com \"oauth2:games\" \"tok\"");
		Device.run("JniLib.getGoogleAuthInfo \"oauth2:games\" 3");
		assertEquals("onRequestCompleted(3, 0, \"tok\")", last());
		// After clearing, the token for that scope is no longer given and the request answers -1.
		Device.run("JniLib.clearGoogleAuthInfo \"oauth2:games\"");
		Device.run("JniLib.getGoogleAuthInfo \"oauth2:games\" 4");
		assertEquals("onRequestCompleted(4, -1, null)", last());
	}

	@Test
	public void lostOrRefusedAudioFocusMutesMusic() throws Exception
	{
		// A granted request does not mute; a loss mutes once, and a refused request mutes again,
		// making two.
		Device.run("JniLib.requestAudioFocus");
		assertNull(Engine.last("muteMusic"));
		Device.run("!audiofocus loss");
		assertEquals(1, Collections.frequency(Engine.calls, "muteMusic()"));
		Device.run("!audiofocus refuse");
		Device.run("JniLib.requestAudioFocus");
		assertEquals(2, Collections.frequency(Engine.calls, "muteMusic()"));
	}
}
