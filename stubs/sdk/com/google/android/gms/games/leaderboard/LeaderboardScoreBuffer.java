// Stand-in for Google Play Games: the scores a load returned, released by close().
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;

public class LeaderboardScoreBuffer extends ArrayList<LeaderboardScore> {
	public void close() {
		clear();
	}
}
