// Stand-in for Google Play Games: the scores a load returned, released by close().
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LeaderboardScoreBuffer implements Iterable<LeaderboardScore> {
	private final List<LeaderboardScore> m_Scores;

	LeaderboardScoreBuffer(List<LeaderboardScore> scores) {
		m_Scores = new ArrayList<LeaderboardScore>(scores);
	}

	public Iterator<LeaderboardScore> iterator() {
		return m_Scores.iterator();
	}

	public void close() {
		m_Scores.clear();
	}
}
