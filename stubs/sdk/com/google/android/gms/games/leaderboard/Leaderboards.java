// Stand-in for Google Play Games leaderboards: a small in-process leaderboard server.
// It keeps the best score each signed-in player submitted, per leaderboard id. Other players' scores
// come from the text file named by the system property stub.games.players (read at each load), one
// score a line, "#" lines and blank lines skipped:
//   <leaderboardId> <score> <playerId> friend|public <display name>
// Public loads rank everyone, social loads the signed-in player and the "friend" lines; the rank is
// 1 + the number of higher scores in that collection. All scores count as all-time scores.
// A client that is not connected gets SIGN_IN_REQUIRED, a null leaderboard id DEVELOPER_ERROR.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Player;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Leaderboards {

	public static class SubmitScoreResult {
		private final Status m_Status;
		SubmitScoreResult(Status status) { m_Status = status; }
		public Status getStatus() { return m_Status; }
	}

	public static class LoadScoresResult {
		private final Status m_Status;
		private final LeaderboardScoreBuffer m_Scores;
		LoadScoresResult(Status status, LeaderboardScoreBuffer scores) { m_Status = status; m_Scores = scores; }
		public Status getStatus() { return m_Status; }
		public LeaderboardScoreBuffer getScores() { return m_Scores; }
	}

	public static class LoadPlayerScoreResult {
		private final Status m_Status;
		private final LeaderboardScore m_Score;
		LoadPlayerScoreResult(Status status, LeaderboardScore score) { m_Status = status; m_Score = score; }
		public Status getStatus() { return m_Status; }
		/** null when the player has no score on the leaderboard */
		public LeaderboardScore getScore() { return m_Score; }
	}

	// leaderboard id -> account name -> best submitted score
	private static final Map<String, Map<String, Long>> s_Submitted = new HashMap<String, Map<String, Long>>();

	public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
		String me = client.getPlayerAccount();
		Status status = status(me, leaderboardId);
		if (status.isSuccess()) {
			Map<String, Long> board = s_Submitted.get(leaderboardId);
			if (board == null)
				s_Submitted.put(leaderboardId, board = new HashMap<String, Long>());
			if (!board.containsKey(me) || board.get(me) < score)
				board.put(me, score);
		}
		return new PendingResult<SubmitScoreResult>(new SubmitScoreResult(status));
	}

	public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span,
			int leaderboardCollection, int maxResults, boolean forceReload) {
		String me = client.getPlayerAccount();
		Status status = status(me, leaderboardId);
		LeaderboardScoreBuffer scores = null;
		if (status.isSuccess()) {
			List<LeaderboardScore> list = ranked(leaderboardId, me, leaderboardCollection);
			scores = new LeaderboardScoreBuffer(list.subList(0, Math.min(maxResults, list.size())));
		}
		return new PendingResult<LoadScoresResult>(new LoadScoresResult(status, scores));
	}

	public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
			String leaderboardId, int span, int leaderboardCollection) {
		String me = client.getPlayerAccount();
		Status status = status(me, leaderboardId);
		LeaderboardScore mine = null;
		if (status.isSuccess())
			for (LeaderboardScore score : ranked(leaderboardId, me, leaderboardCollection))
				if (score.getScoreHolder().getPlayerId().equals(me))
					mine = score;
		return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult(status, mine));
	}

	private static Status status(String me, String leaderboardId) {
		return new Status(me == null ? CommonStatusCodes.SIGN_IN_REQUIRED
				: leaderboardId == null ? CommonStatusCodes.DEVELOPER_ERROR : CommonStatusCodes.SUCCESS);
	}

	private static List<LeaderboardScore> ranked(String leaderboardId, String me, int collection) {
		boolean social = collection == LeaderboardVariant.COLLECTION_SOCIAL;
		Map<String, LeaderboardScore> best = new LinkedHashMap<String, LeaderboardScore>();
		String path = System.getProperty("stub.games.players");
		if (path != null) {
			try {
				BufferedReader in = new BufferedReader(new FileReader(path));
				for (String line; (line = in.readLine()) != null; ) {
					String[] f = line.trim().split("\\s+", 5);
					if (f.length == 5 && !f[0].startsWith("#") && f[0].equals(leaderboardId)
							&& (!social || f[3].equals("friend") || f[2].equals(me)))
						keep(best, new LeaderboardScore(Long.parseLong(f[1]), new Player(f[2], f[4])));
				}
				in.close();
			} catch (IOException e) {
				throw new IllegalStateException("stub.games.players: " + e);
			}
		}
		Map<String, Long> board = s_Submitted.get(leaderboardId);
		if (board != null)
			for (Map.Entry<String, Long> e : board.entrySet())
				if (!social || e.getKey().equals(me))
					keep(best, new LeaderboardScore(e.getValue(), new Player(e.getKey(), e.getKey().split("@")[0])));
		List<LeaderboardScore> list = new ArrayList<LeaderboardScore>(best.values());
		Collections.sort(list, new Comparator<LeaderboardScore>() {
			public int compare(LeaderboardScore a, LeaderboardScore b) {
				return Long.compare(b.getRawScore(), a.getRawScore());
			}
		});
		for (int i = 0; i < list.size(); i++)
			list.get(i).m_Rank = (i > 0 && list.get(i - 1).getRawScore() == list.get(i).getRawScore()) ? list.get(i - 1).m_Rank : i + 1;
		return list;
	}

	private static void keep(Map<String, LeaderboardScore> best, LeaderboardScore score) {
		LeaderboardScore old = best.get(score.getScoreHolder().getPlayerId());
		if (old == null || old.getRawScore() < score.getRawScore())
			best.put(score.getScoreHolder().getPlayerId(), score);
	}
}
