package com.lanlerel.Interfaces;

/** One leaderboard row handed to the engine; native code reads the fields. */
public class GoogleLeaderboardScoreEntry {

	public long score;
	public long rank;
	public String displayName;
	public String playerID;

	public GoogleLeaderboardScoreEntry(long score, long rank, String displayName, String playerID) {
		this.score = score;
		this.rank = rank;
		this.displayName = displayName;
		this.playerID = playerID;
	}
}
