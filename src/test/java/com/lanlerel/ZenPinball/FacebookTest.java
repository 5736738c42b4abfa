/*
 * Drives the Facebook handler through Device commands against a stubbed Graph and reads back the
 * engine callback strings it produces. System properties choose how the stubbed login and share
 * dialog answer, and which JSON file serves as the graph. setUp sets all three before restart()
 * launches the activity. Tests that change one of them do so before the command it should affect.
 * run() pairs a command with the latest onRequestCompleted record, and log() drains the handler's
 * log lines.
 */
package com.lanlerel.ZenPinball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.Session;
import com.lanlerel.host.Device;
import com.lanlerel.host.Engine;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest
{
	/**
	 * Graph keyed by request path: the user, one business id entry, two friends, an empty
	 * invitable list and two app achievements. appAchievementsAreCreatedReadAndDeleted adds one
	 * more achievement and expects a count of three.
	 */
	static final String GRAPH = "{me:{id:'100',name:'Ann',email:'a@example.com'},ALIENPINBALL_FB_APP_ID:{id:'1'},"
		+ "'me/ids_for_business':{data:[{id:'9100',app:{id:'ALIENPINBALL_FB_APP_ID'}}]},"
		+ "'me/friends':{data:[{id:'200',name:'Bob'},{id:'300',name:'Cy'}]},'me/invitable_friends':{data:[]},"
		+ "'ALIENPINBALL_FB_APP_ID/achievements':{data:[{id:'50',url:'http://blog.studio.example/storage/17.html'},"
		+ "{id:'51',url:'http://blog.studio.example/storage/portal_achievement.php?id=3'}]}}";

	@Before
	public void setUp() throws Exception
	{
		// Default stub answers are a successful login and a posted dialog; individual tests
		// override them before the call under test.
		System.setProperty("stub.facebook.login", "ok");
		System.setProperty("stub.facebook.dialog", "post");
		graph(GRAPH);
		restart();
	}

	/** The process starts anew: no session in memory, only what the preferences keep. */
	static void restart()
	{
		// With no active session, a later login or isConnected can only succeed from what was
		// persisted, which the cached-login tests rely on.
		Session.setActiveSession(null);
		Device.launch();
	}

	static void graph(String json) throws Exception
	{
		File file = File.createTempFile("graph", ".json");
		// Each graph() call writes a new temp file and repoints the property; the files are
		// removed only when the JVM exits.
		file.deleteOnExit();
		Files.write(file.toPath(), json.getBytes("UTF-8"));
		System.setProperty("stub.facebook.graph", file.getPath());
	}

	static String run(String line) throws Exception
	{
		Device.run(line);
		return Engine.last("onRequestCompleted");
	}

	static String log()
	{
		StringBuilder text = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookHandler"))
			text.append(item.msg).append('\n');
		// Clearing after reading makes each log() return only lines logged since the previous
		// call; tests call it once just to discard earlier output.
		ShadowLog.clear();
		return text.toString();
	}

	@Test
	public void loginInteractiveThenSilentFromTheCache() throws Exception
	{
		// Arguments are request id, silent flag and permissions. This interactive login asks for
		// email, so the user info includes it; the business id entry appears in mAppUserIdJson
		// with a "|Android" suffix.
		String user = run("Facebook.login 1 false \"email\"");
		assertEquals("onRequestCompleted(1, 0, FBUser{mID=\"100\", mName=\"Ann\", mAuthToken=\"" + Session.getActiveSession().getAccessToken()
			+ "\", mUserInfoJson=\"{\"id\":\"100\",\"name\":\"Ann\",\"email\":\"a@example.com\"}\", mAppUserIdJson=\"{\"ALIENPINBALL_FB_APP_ID\":\"9100|Android\"}\"})", user);
		assertEquals(true, Device.run("Facebook.isConnected"));
		restart();
		// After restart, a silent login with no permissions reopens the cached session, and the
		// user info then carries only id and name.
		user = run("Facebook.login 2 true \"\"");
		assertTrue(user.startsWith("onRequestCompleted(2, 0, FBUser{mID=\"100\", mName=\"Ann\", mAuthToken=\"" + Session.getActiveSession().getAccessToken()
			+ "\", mUserInfoJson=\"{\"id\":\"100\",\"name\":\"Ann\"}\""));
	}

	@Test
	public void cancelledLoginLeavesTheUserOut() throws Exception
	{
		System.setProperty("stub.facebook.login", "cancel");
		// A cancelled interactive login answers -1 with 0, a silent login with nothing cached
		// answers -1 with null, and postStatus reports an FBError with "Unknown".
		assertEquals("onRequestCompleted(1, -1, 0)", run("Facebook.login 1 false \"\""));
		assertEquals(false, Device.run("Facebook.isConnected"));
		assertEquals("onRequestCompleted(2, -1, null)", run("Facebook.login 2 true \"\""));
		assertEquals("onRequestCompleted(3, -1, FBError{mErrorCode=0, mErrorMessage=\"Unknown\"})", run("Facebook.postStatus \"x\" null null null null 3"));
	}

	@Test
	public void logoutAndLogoutAfterStartDropTheCachedLogin() throws Exception
	{
		run("Facebook.login 1 false \"\"");
		Device.run("Facebook.logout");
		assertEquals(false, Device.run("Facebook.isConnected"));
		restart();
		// Logout also drops the persisted login, so a restart does not reconnect; the restart
		// after the second login shows the login was persisted.
		assertEquals(false, Device.run("Facebook.isConnected"));
		run("Facebook.login 2 false \"\"");
		restart();
		assertEquals(true, Device.run("Facebook.isConnected"));
		Device.run("Facebook.logoutAfterStart");
		assertEquals(false, Device.run("Facebook.isConnected"));
		restart();
		assertEquals(false, Device.run("Facebook.isConnected"));
	}

	@Test
	public void getFriendsByFilterAndLimit() throws Exception
	{
		run("Facebook.login 1 false \"\"");
		// The first two arguments are filter and limit. Filter 0 with limit 0 lists both friends,
		// filter 1 with limit 1 lists only the first, and filters 2 and 3 succeed with a null
		// list.
		assertEquals("onRequestCompleted(2, 0, [FBFriend{mID=\"200\", mName=\"Bob\"}, FBFriend{mID=\"300\", mName=\"Cy\"}])", run("Facebook.getFriends 0 0 2"));
		assertEquals("onRequestCompleted(3, 0, [FBFriend{mID=\"200\", mName=\"Bob\"}])", run("Facebook.getFriends 1 1 3"));
		assertEquals("onRequestCompleted(4, 0, null)", run("Facebook.getFriends 2 0 4"));
		assertEquals("onRequestCompleted(5, 0, null)", run("Facebook.getFriends 3 5 5"));
	}

	@Test
	public void postStatusLogsInAndReportsTheDialog() throws Exception
	{
		// No login precedes this, yet the post succeeds. The arguments after the title are link,
		// caption, description, a null, and the request id.
		assertEquals("onRequestCompleted(1, 0, null)", run("Facebook.postStatus \"Score\" \"http://example.com/\" \"Play\" \"I scored\" null 1"));
		System.setProperty("stub.facebook.dialog", "cancel");
		assertEquals("onRequestCompleted(2, -1, FBError{mErrorCode=0, mErrorMessage=\"User canceled\"})", run("Facebook.postStatus \"Score\" null null null null 2"));
		System.setProperty("stub.facebook.dialog", "close");
		// A closed dialog is reported through the exception's class name as the message, unlike
		// the "User canceled" text for a cancel.
		assertTrue(run("Facebook.postStatus \"Score\" null null null null 3").startsWith("onRequestCompleted(3, -1, FBError{mErrorCode=0, mErrorMessage=\"com.facebook.FacebookOperationCanceledException"));
	}

	@Test
	public void postedRequestIsListedThenDeleted() throws Exception
	{
		run("Facebook.login 1 false \"\"");
		Device.run("Facebook.postRequest \"Join me\" 3 5 \"100\"");
		// Posting yields three listed ids; after deleting "1" the list call answers success with
		// null.
		assertEquals("onRequestCompleted(2, 0, [\"1\", \"3\", \"5\"])", run("Facebook.getAppRequestList 2"));
		Device.run("Facebook.deleteRequest \"1\"");
		assertEquals("onRequestCompleted(3, 0, null)", run("Facebook.getAppRequestList 3"));
	}

	@Test
	public void unlockedAchievementIsTheUsersOnce() throws Exception
	{
		run("Facebook.login 1 false \"\"");
		assertEquals("onRequestCompleted(2, 0, null)", run("Facebook.unlockAchievement 12 2"));
		assertEquals("onRequestCompleted(3, 0, [FBAchi{mID=12}])", run("Facebook.getUserAchievements 3"));
		// Unlocking the same id a second time answers -1, so each achievement is unlocked at most
		// once per user.
		assertEquals("onRequestCompleted(4, -1, null)", run("Facebook.unlockAchievement 12 4"));
	}

	@Test
	public void appAchievementsAreCreatedReadAndDeleted() throws Exception
	{
		run("Facebook.login 1 false \"\"");
		Device.run("Facebook.createAchievement 18");
		log();
		Device.run("Facebook.readAchievements");
		assertTrue(log().contains("has 3 achievements.\nFound achievementID: 17\nFound achievementID: 18\n"));
		Device.run("Facebook.deleteAchievement 17");
		log();
		Device.run("Facebook.readAchievements");
		assertTrue(log().contains("has 2 achievements.\nFound achievementID: 18\n"));
	}

	@Test
	public void achievementForUserIsCreatedAndDeleted() throws Exception
	{
		run("Facebook.login 1 false \"\"");
		log();
		// The handler is fetched directly to call createAchievementForUser as Java;
		// Device.settle() runs before reading the log so both creations are reported.
		FacebookHandler handler = (FacebookHandler) Device.activity().getService("Facebook");
		handler.createAchievementForUser(18);
		handler.createAchievementForUser(19);
		Device.settle();
		assertEquals("Achievement was created successfully.\nAchievement was created successfully.\n", log());
		Device.run("Facebook.deleteAchievementFromUser 18");
		assertTrue(log().contains("Achievement was deleted successfully."));
		// Deleting the same achievement twice: the second attempt logs a failure.
		Device.run("Facebook.deleteAchievementFromUser 18");
		assertTrue(log().contains("Deleting achievement from user failed"));
	}

	@Test
	public void getAvatarAnswersTheUsersPicture() throws Exception
	{
		byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
		File image = File.createTempFile("bob", ".png");
		image.deleteOnExit();
		Files.write(image.toPath(), png);
		// Splices a user "200" entry in front of GRAPH by dropping its opening brace; the picture
		// is named by the temp file's bare name.
		graph("{'200':{id:'200',picture:'" + image.getName() + "'}," + GRAPH.substring(1));
		run("Facebook.login 1 false \"\"");
		Device.run("Facebook.getAvatar \"200\" 64 32 5");
		// The second callback field is -1 here and on failure alike; m_Status (0 vs -1) tells them
		// apart, and m_Data must render the same bytes as the file.
		assertEquals("onJobFinished(5, -1, JobRunResult{m_Status=0, m_Data=" + Engine.render(png) + "})", Engine.last("onJobFinished"));
	}

	@Test
	public void getAvatarOfAnUnknownUserFails() throws Exception
	{
		run("Facebook.login 1 false \"\"");
		Device.run("Facebook.getAvatar \"999\" 64 64 5");
		assertEquals("onJobFinished(5, -1, JobRunResult{m_Status=-1, m_Data=null})", Engine.last("onJobFinished"));
	}

	@Test
	public void withoutAnOpenSessionCallsFail() throws Exception
	{
		Device.run("Facebook.logout");
		// Without a session every request answers -1 with null, while getAvatar answers 1 in the
		// second field instead of -1.
		assertEquals("onRequestCompleted(1, -1, null)", run("Facebook.getFriends 0 0 1"));
		assertEquals("onRequestCompleted(2, -1, null)", run("Facebook.getAppRequestList 2"));
		assertEquals("onRequestCompleted(3, -1, null)", run("Facebook.unlockAchievement 1 3"));
		assertEquals("onRequestCompleted(4, -1, null)", run("Facebook.getUserAchievements 4"));
		Device.run("Facebook.getAvatar \"100\" 64 64 5");
		assertEquals("onJobFinished(5, 1, null)", Engine.last("onJobFinished"));
	}

	@Test
	public void graphErrorOnUserDataLogsOut() throws Exception
	{
		// An empty graph makes fetching user data fail; login then answers -1 and leaves the user
		// disconnected.
		graph("{}");
		assertEquals("onRequestCompleted(1, -1, null)", run("Facebook.login 1 false \"\""));
		assertEquals(false, Device.run("Facebook.isConnected"));
	}
}
