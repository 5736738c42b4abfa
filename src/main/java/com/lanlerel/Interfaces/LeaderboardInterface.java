package com.lanlerel.Interfaces;

import com.lanlerel.px.JniLib;
import com.lanlerel.px.PXInterface;

import java.util.ArrayList;

/**
 * Base of the leaderboard back ends. JniLib calls the callbackID forms; each runs the back end's
 * callback form and answers the engine with onRequestCompleted(callbackID, status, result), where
 * the result of a score query is the array of its entries.
 */
public abstract class LeaderboardInterface extends PXInterface {

	public interface SubmitScoreCallback {
		void onFinished(int status, String error);
	}

	public interface GetScoreCallback {
		void onFinished(ArrayList scores, int status, String error);
	}

	@Override
	public String getTypeName() {
		return "Leaderboard";
	}

	public abstract void submitScore(int m_LeaderboardID, long m_Score, SubmitScoreCallback callback);
	public abstract void getScoreByRange(int m_LeaderboardID, int m_StartRank, int m_EndRank, GetScoreCallback callback);
	public abstract void getScoreByOnlineID(int m_LeaderboardID, OnlineInterface.UserData userID, GetScoreCallback callback);
	public abstract void getScoreByOnlineID(int m_LeaderboardID, String userID, GetScoreCallback callback);
	public abstract void getFriendsScore(int m_LeaderboardID, GetScoreCallback callback);
	public abstract void getUserScore(int m_LeaderboardID, GetScoreCallback callback);

	public void submitScore(int m_LeaderboardID, long m_Score, final int callbackID) {
		submitScore(m_LeaderboardID, m_Score, new SubmitScoreCallback() {
			public void onFinished(int status, String error) {
				JniLib.onRequestCompleted(callbackID, status, null);
			}
		});
	}

	public void getScoreByRange(int m_LeaderboardID, int m_StartRank, int m_EndRank, int callbackID) {
		getScoreByRange(m_LeaderboardID, m_StartRank, m_EndRank, answer(callbackID));
	}

	public void getScoreByOnlineID(int m_LeaderboardID, OnlineInterface.UserData userID, int callbackID) {
		getScoreByOnlineID(m_LeaderboardID, userID, answer(callbackID));
	}

	public void getScoreByOnlineID(int m_LeaderboardID, String userID, int callbackID) {
		getScoreByOnlineID(m_LeaderboardID, userID, answer(callbackID));
	}

	public void getFriendsScore(int m_LeaderboardID, int callbackID) {
		getFriendsScore(m_LeaderboardID, answer(callbackID));
	}

	public void getUserScore(int m_LeaderboardID, int callbackID) {
		getUserScore(m_LeaderboardID, answer(callbackID));
	}

	/** Only a back end that can hand its scores over to Google Play Games overrides this. */
	public void migrateScoreToGoogleGamesService(int m_LeaderboardID, int callbackID) {
		JniLib.onRequestCompleted(callbackID, -1, null);
	}

	private static GetScoreCallback answer(final int callbackID) {
		return new GetScoreCallback() {
			public void onFinished(ArrayList scores, int status, String error) {
				JniLib.onRequestCompleted(callbackID, status, scores != null ? scores.toArray() : null);
			}
		};
	}
}
