/*
 * Robolectric tests of leaderboards: setUp writes a players file that the games stub reads through
 * stub.games.players, each line giving board, score, player id, friend or public, then display
 * name; run signs in, maps engine board id 1 to a string id and runs one request, and its answer
 * is the last recorded onRequestCompleted.
 */
package com.lanlerel.Interfaces;

import static org.junit.Assert.assertEquals;

import com.lanlerel.host.Device;
import com.lanlerel.host.Engine;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

	@Before
	public void setUp() throws Exception {
		Device.launch();
		File players = File.createTempFile("players", ".txt");
		Files.write(players.toPath(), ("top 900 p_ann friend Ann Lee\ntop 700 p_bob public Bob\n"
				+ "friends 900 p_ann friend Ann Lee\nfriends 700 p_bob public Bob\nuser 900 p_ann friend Ann Lee\nonline 900 p_ann public Ann Lee\n").getBytes());
		System.setProperty("stub.games.players", players.getPath());
	}

	/** Signs in as the account, maps engine id 1 to the board, runs the line; answers the engine's last onRequestCompleted. */
	private static String run(String account, String board, String line) throws Exception {
		Device.run("!account " + account);
		Device.run("!leaderboard-id 1 \"" + board + "\"");
		Device.run(line);
		return Engine.last("onRequestCompleted");
	}

	private static String entry(long score, int rank, String name, String id) {
		return "GoogleLeaderboardScoreEntry{score=" + score + ", rank=" + rank + ", displayName=\"" + name + "\", playerID=\"" + id + "\"}";
	}

	@Test
	public void submitScore() throws Exception {
		assertEquals("onRequestCompleted(7, 0, null)", run("sub@example.com", "sub", "JniLib.submitScore 1 600 7"));
		// The submitted score comes back as the only entry, ranked 1, with the part of the account
		// before the "@" as its display name.
		assertEquals("onRequestCompleted(8, 0, [" + entry(600, 1, "sub", "sub@example.com") + "])", run("sub@example.com", "sub", "JniLib.getScore 1 8"));
	}

	@Test
	public void getScore() throws Exception {
		// The top board lists both file players by score; asking by range from rank 2 answers only
		// the second entry, as the board holds two.
		assertEquals("onRequestCompleted(8, 0, [" + entry(900, 1, "Ann Lee", "p_ann") + ", " + entry(700, 2, "Bob", "p_bob") + "])",
				run("top@example.com", "top", "JniLib.getScore 1 8"));		assertEquals("onRequestCompleted(9, 0, [" + entry(700, 2, "Bob", "p_bob") + "])", run("top@example.com", "top", "Leaderboard.getScoreByRange 1 2 5 9"));
	}

	@Test
	public void getFriendsScore() throws Exception {
		run("fr@example.com", "friends", "JniLib.submitScore 1 800 7");
		// The friends board answers the friend-marked player and the submitter's 800, ranked below
		// 900, but not the public player.
		assertEquals("onRequestCompleted(9, 0, [" + entry(900, 1, "Ann Lee", "p_ann") + ", " + entry(800, 2, "fr", "fr@example.com") + "])",
				run("fr@example.com", "friends", "JniLib.getFriendsScore 1 9"));
	}

	@Test
	public void getUserScore() throws Exception {
		// With no score yet for the player the query answers -2; after 800 then 400 the entry
		// keeps 800, ranked 2 behind the file player's 900.
		assertEquals("onRequestCompleted(9, -2, null)", run("me@example.com", "user", "JniLib.getUserScore 1 9"));
		run("me@example.com", "user", "JniLib.submitScore 1 800 7");
		run("me@example.com", "user", "JniLib.submitScore 1 400 7");
		assertEquals("onRequestCompleted(10, 0, [" + entry(800, 2, "me", "me@example.com") + "])", run("me@example.com", "user", "JniLib.getUserScore 1 10"));
	}

	/** Online stands for the signed-in player, whatever the user id, and answers that player's entry; a hash id is not looked up. */
	@Test
	public void getScoreByOnlineID() throws Exception {
		Device.run("!leaderboard-id 1 \"online\"");
		// The arguments are callback 10, player id 42 and board 1; with no one signed in this
		// answers -2.
		Device.run("JniLib.getScoreByOnlineID 10 42 1");
		assertEquals("onRequestCompleted(10, -2, null)", Engine.last("onRequestCompleted"));
		run("on@example.com", "online", "JniLib.submitScore 1 800 7");
		assertEquals("onRequestCompleted(11, 0, [" + entry(800, 2, "on", "on@example.com") + "])",
				run("on@example.com", "online", "JniLib.getScoreByOnlineID 11 42 1"));
		// A string player id answers -2, even with a player signed in.
		assertEquals("onRequestCompleted(12, -2, null)", run("on@example.com", "online", "JniLib.getScoreByOnlineID 12 \"hash\" 1"));
	}

	/** Submit on engine id `board` answers -1, each query -2. */
	private static void assertAllFail(int board) throws Exception {
		String[] calls = { "submitScore %d 100 1", "getScore %d 2", "getFriendsScore %d 3", "getUserScore %d 4" };
		for (int i = 0; i < calls.length; i++) {
			Device.run("JniLib." + String.format(calls[i], board));
			// Callback ids run 1 to 4 with the calls, so the submit at index 0 expects -1 and each
			// query expects -2.
			assertEquals("onRequestCompleted(" + (i + 1) + ", " + (i == 0 ? -1 : -2) + ", null)", Engine.last("onRequestCompleted"));
		}
	}

	@Test
	public void boardWithoutStringIdFails() throws Exception {
		Device.run("!account no@example.com");
		// A player is signed in, but engine id 99 was never mapped to a string id.
		assertAllFail(99);
	}

	@Test
	public void notConnectedFails() throws Exception {
		Device.run("!stop");
		// run is called with "#" so that it signs in and maps board 1 while the activity is
		// stopped, without a scored request.
		run("off@example.com", "off", "#");
		assertAllFail(1);
		Device.run("!restart");
		// After the restart the same board answers 0 with an empty list, since the file has no
		// "off" lines.
		assertEquals("onRequestCompleted(5, 0, [])", run("off@example.com", "off", "JniLib.getScore 1 5"));
	}
}
