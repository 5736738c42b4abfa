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

	public abstract void submitScore(int leaderboardID, long score, SubmitScoreCallback callback);
	public abstract void getScoreByRange(int leaderboardID, int startRank, int endRank, GetScoreCallback callback);
	public abstract void getScoreByOnlineID(int leaderboardID, OnlineInterface.UserData userID, GetScoreCallback callback);
	public abstract void getScoreByOnlineID(int leaderboardID, String userID, GetScoreCallback callback);
	public abstract void getFriendsScore(int leaderboardID, GetScoreCallback callback);
	public abstract void getUserScore(int leaderboardID, GetScoreCallback callback);

	public void submitScore(int leaderboardID, long score, final int callbackID) {
		submitScore(leaderboardID, score, new SubmitScoreCallback() {
			public void onFinished(int status, String error) {
				JniLib.onRequestCompleted(callbackID, status, null);
			}
		});
	}

	public void getScoreByRange(int leaderboardID, int startRank, int endRank, int callbackID) {
		getScoreByRange(leaderboardID, startRank, endRank, answer(callbackID));
	}

	public void getScoreByOnlineID(int leaderboardID, OnlineInterface.UserData userID, int callbackID) {
		getScoreByOnlineID(leaderboardID, userID, answer(callbackID));
	}

	public void getScoreByOnlineID(int leaderboardID, String userID, int callbackID) {
		getScoreByOnlineID(leaderboardID, userID, answer(callbackID));
	}

	public void getFriendsScore(int leaderboardID, int callbackID) {
		getFriendsScore(leaderboardID, answer(callbackID));
	}

	public void getUserScore(int leaderboardID, int callbackID) {
		getUserScore(leaderboardID, answer(callbackID));
	}

	/** Only a back end that can hand its scores over to Google Play Games overrides this. */
	public void migrateScoreToGoogleGamesService(int leaderboardID, int callbackID) {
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
