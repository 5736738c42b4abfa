// Stand-in for Google Play Games leaderboards: a small in-process leaderboard server.
// It keeps the best score each signed-in player submitted, per leaderboard id. Other players' scores
// come from the text file named by the system property stub.games.players (read at each load), a line
//   <leaderboardId> <score> <playerId> friend|public <display name>
// Public loads rank everyone, social loads the signed-in player and the "friend" lines. All scores count
// as all-time scores. A client that is not connected gets SIGN_IN_REQUIRED, a null leaderboard id
// DEVELOPER_ERROR.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Player;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Leaderboards {

	static class Result {
		Status m_Status;
		LeaderboardScoreBuffer m_Scores;
		LeaderboardScore m_Score;
		public Status getStatus() { return m_Status; }
	}

	public static class SubmitScoreResult extends Result {
	}

	public static class LoadScoresResult extends Result {
		public LeaderboardScoreBuffer getScores() { return m_Scores; }
	}

	public static class LoadPlayerScoreResult extends Result {
		/** null when the player has no score on the leaderboard */
		public LeaderboardScore getScore() { return m_Score; }
	}

	// leaderboard id -> account name -> best submitted score
	private static final Map<String, Map<String, Long>> s_Submitted = new HashMap<String, Map<String, Long>>();

	public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
		String me = client.getPlayerAccount();
		SubmitScoreResult result = answer(new SubmitScoreResult(), me, leaderboardId);
		if (result.m_Status.isSuccess()) {
			if (!s_Submitted.containsKey(leaderboardId))
				s_Submitted.put(leaderboardId, new HashMap<String, Long>());
			Map<String, Long> board = s_Submitted.get(leaderboardId);
			if (!board.containsKey(me) || board.get(me) < score)
				board.put(me, score);
		}
		return new PendingResult<SubmitScoreResult>(result);
	}

	public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span,
			int leaderboardCollection, int maxResults, boolean forceReload) {
		String me = client.getPlayerAccount();
		LoadScoresResult result = answer(new LoadScoresResult(), me, leaderboardId);
		if (result.m_Status.isSuccess()) {
			List<LeaderboardScore> list = ranked(leaderboardId, me, leaderboardCollection);
			result.m_Scores = new LeaderboardScoreBuffer();
			result.m_Scores.addAll(list.subList(0, Math.min(maxResults, list.size())));
		}
		return new PendingResult<LoadScoresResult>(result);
	}

	public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
			String leaderboardId, int span, int leaderboardCollection) {
		String me = client.getPlayerAccount();
		LoadPlayerScoreResult result = answer(new LoadPlayerScoreResult(), me, leaderboardId);
		if (result.m_Status.isSuccess())
			for (LeaderboardScore score : ranked(leaderboardId, me, leaderboardCollection))
				if (score.getScoreHolder().getPlayerId().equals(me))
					result.m_Score = score;
		return new PendingResult<LoadPlayerScoreResult>(result);
	}

	private static <R extends Result> R answer(R result, String me, String leaderboardId) {
		result.m_Status = new Status(me == null ? CommonStatusCodes.SIGN_IN_REQUIRED
				: leaderboardId == null ? CommonStatusCodes.DEVELOPER_ERROR : CommonStatusCodes.SUCCESS);
		return result;
	}

	private static List<LeaderboardScore> ranked(String leaderboardId, String me, int collection) {
		boolean social = collection == LeaderboardVariant.COLLECTION_SOCIAL;
		List<LeaderboardScore> list = new ArrayList<LeaderboardScore>();
		String path = System.getProperty("stub.games.players");
		try {
			for (String line : path == null ? new ArrayList<String>() : Files.readAllLines(Paths.get(path))) {
				String[] f = line.trim().split("\\s+", 5);
				if (f.length == 5 && f[0].equals(leaderboardId) && (!social || f[3].equals("friend")))
					list.add(new LeaderboardScore(Long.parseLong(f[1]), new Player(f[2], f[4])));
			}
		} catch (IOException e) {
			throw new IllegalStateException("stub.games.players: " + e);
		}
		Map<String, Long> board = s_Submitted.get(leaderboardId);
		if (board != null)
			for (Map.Entry<String, Long> e : board.entrySet())
				if (!social || e.getKey().equals(me))
					list.add(new LeaderboardScore(e.getValue(), new Player(e.getKey(), e.getKey().split("@")[0])));
		Collections.sort(list, new Comparator<LeaderboardScore>() {
			public int compare(LeaderboardScore a, LeaderboardScore b) {
				return Long.compare(b.getRawScore(), a.getRawScore());
			}
		});
		for (int i = 0; i < list.size(); i++)
			list.get(i).m_Rank = i + 1;
		return list;
	}
}
