// Stand-in for Google Play Games: one ranked score of a leaderboard.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore {
	private final long m_RawScore;
	private final Player m_Holder;
	long m_Rank;

	LeaderboardScore(long rawScore, Player holder) {
		m_RawScore = rawScore;
		m_Holder = holder;
	}

	public long getRawScore() {
		return m_RawScore;
	}

	public long getRank() {
		return m_Rank;
	}

	public Player getScoreHolder() {
		return m_Holder;
	}
}
