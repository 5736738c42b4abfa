/*
 * Connects native leaderboard requests, which use integer leaderboard numbers, to Google Play
 * Games leaderboards. Each method turns the number into the string ID from
 * JniLib.getLeaderboardStringIDByID and starts an asynchronous request on mClient. It answers
 * through the given callback from inside the result handler: 0 with a list of
 * GoogleLeaderboardScoreEntry on success, -2 when a load fails and -1 when a submit fails. mClient
 * is set only in onCreate, so onCreate must run before any request is made. Every load in this
 * class uses all-time scores, a page size of 25 and a forced server reload.
 */
package com.lanlerel.Interfaces;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.leaderboard.Leaderboards.LoadPlayerScoreResult;
import com.google.android.gms.games.leaderboard.Leaderboards.LoadScoresResult;
import com.google.android.gms.games.leaderboard.Leaderboards.SubmitScoreResult;
import com.lanlerel.Services.GoogleGamesService;
import com.lanlerel.px.JniLib;
import com.lanlerel.px.PXService;

import java.util.ArrayList;

public class GoogleGamesLeaderboardInterface extends LeaderboardInterface {

	private static String m_TAG = "GoogleGamesLeaderboardInterface";
	private static boolean m_DEBUG = false;
	private GoogleApiClient mClient;
	/**
	 * Static, so all instances share it; each constructor overwrites it, and the no-argument
	 * constructor resets it to false.
	 */
	public static boolean mSingleLeaderboard = false;
	
	public GoogleGamesLeaderboardInterface() {
		mSingleLeaderboard = false;
	}

	public GoogleGamesLeaderboardInterface(boolean singleLeaderboard) {
		mSingleLeaderboard = singleLeaderboard;	
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The service is looked up by its registered name; if it is missing, mClient stays null.
		PXService service = m_Activity.getService("GoogleGamesService");
		
		if(service != null)
			mClient = ((GoogleGamesService)service).GetGoogleApiClient();
	}	
	
	@Override
	public void submitScore(int leaderboardID, long score,
			SubmitScoreCallback callback) {

		if (m_DEBUG) {
			Log.i(m_TAG, "SubmitScore(" + score + " to:" + leaderboardID
					+ ")");
		}

		// The catch only sees exceptions thrown synchronously while the request is built and sent;
		// a failure reported by the server arrives later in onResult.
		try {
			Games.Leaderboards
					.submitScoreImmediate(mClient,JniLib.getLeaderboardStringIDByID(leaderboardID), score)
					.setResultCallback(
							new ResultCallback<Leaderboards.SubmitScoreResult>() {

								@Override
								public void onResult(
										SubmitScoreResult submitResult) {
									// Only the exact SUCCESS status code counts as success; any
									// other status reports -1 and names the leaderboard number.
									if(submitResult.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS)
									{
										callback.onFinished(0, "");
									}
									else
									{
										callback.onFinished(-1, "No leaderboard:"+leaderboardID);
									}
								}
							});

		} catch (Exception e) {
			if (m_DEBUG) {
				Log.e(m_TAG, "SubmitScore Error:: " + e);
			}
			callback.onFinished(-1, "Error:: ");
		}
	}

	@Override
	public void getScoreByRange(int leaderboardID, final int startRank, final int endRank,
			GetScoreCallback callback) {
		if (m_DEBUG) {
			Log.i(m_TAG, "getScoreByRange(" + leaderboardID + ")");
		}

		String lbId = JniLib.getLeaderboardStringIDByID(leaderboardID);
		// When the number has no string ID, the callback fires at once with -2 and no request is
		// sent.
		if(lbId == null)
		{
			callback.onFinished(null, -2, "scores is NULL");
		}
		else
		{
			// Only the first page of 25 public all-time scores is fetched, so ranks above 25 never
			// appear: startRank 20 and endRank 40 return at most ranks 20 to 25.
			PendingResult<LoadScoresResult> result = Games.Leaderboards.loadTopScores(
					mClient, lbId,
					LeaderboardVariant.TIME_SPAN_ALL_TIME,
					LeaderboardVariant.COLLECTION_PUBLIC, 25, 
					true);
			
			result.setResultCallback(new ResultCallback<LoadScoresResult>() {
				
				@Override
				public void onResult(LoadScoresResult scoresResult) {
					if(scoresResult.getStatus().isSuccess())
					{
						// Entries are copied out of the score buffer into
						// GoogleLeaderboardScoreEntry objects, so they stay valid after the buffer
						// is closed below.
						ArrayList result = new ArrayList();

						for(LeaderboardScore lbs: scoresResult.getScores()){
							long score = lbs.getRawScore();
							long rank  = lbs.getRank();
							// Only the asked ranks, within the page of the top 25.
							if (rank < startRank || rank > endRank)
								continue;
							String displayName = lbs.getScoreHolder().getDisplayName();
							String playerID = lbs.getScoreHolder().getPlayerId();
							GoogleLeaderboardScoreEntry scoreEntry = new GoogleLeaderboardScoreEntry(score, rank, displayName,playerID);
							result.add(scoreEntry);
						}	
						// The buffer is closed only after the loop has copied every entry it
						// needs.
						scoresResult.getScores().close();
						callback.onFinished(result, 0, "");
					}
					else
					{
						// A failed load uses the same -2 code and message as an unknown
						// leaderboard number.
						callback.onFinished(null, -2, "scores is NULL");
					}	
				}
			});
		}
	}
	
	@Override 
	public void getScoreByOnlineID(int leaderboardID, final OnlineInterface.UserData userID,GetScoreCallback callback) {
		// A null user is rejected before any request is sent.
		if (userID==null) {
			callback.onFinished(null, -2, "UserID==NULL");
		} 
		else
		{
			PendingResult<LoadScoresResult> result = Games.Leaderboards.loadTopScores(
					mClient, JniLib.getLeaderboardStringIDByID(leaderboardID),
					LeaderboardVariant.TIME_SPAN_ALL_TIME,
					LeaderboardVariant.COLLECTION_PUBLIC, 25, 
					true);
			
			result.setResultCallback(new ResultCallback<LoadScoresResult>() {
				
				@Override
				public void onResult(LoadScoresResult scoresResult) {
					if(scoresResult.getStatus().isSuccess())
					{
						ArrayList result = new ArrayList();

						for(LeaderboardScore lbs: scoresResult.getScores()){
							long score = lbs.getRawScore();
							long rank  = lbs.getRank();
							// Only the user's own entry, within the page of the top 25.
							if (!lbs.getScoreHolder().getPlayerId().equals(userID.GetUserStringID()))
								continue;
							String displayName = lbs.getScoreHolder().getDisplayName();
							String playerID = lbs.getScoreHolder().getPlayerId();
							GoogleLeaderboardScoreEntry scoreEntry = new GoogleLeaderboardScoreEntry(score, rank, displayName,playerID);
							result.add(scoreEntry);
						}	
						scoresResult.getScores().close();
						callback.onFinished(result, 0, "");
					}
					else
					{
						callback.onFinished(null, -2, "scores is NULL");
					}	
				}
			});
		  }	
	}
	
	@Override
	public void getScoreByOnlineID(int leaderboardID, String userID,GetScoreCallback callback) {
		// Lookup by string user ID is not supported here.
		callback.onFinished(null, -2, "UserID==NULL");
	}
	
	@Override
	public void getFriendsScore(int leaderboardID, GetScoreCallback callback) {

		if (m_DEBUG) {
			Log.i(m_TAG, "getFriendsScore(" + leaderboardID + ")");
		}

		String lbId = JniLib.getLeaderboardStringIDByID(leaderboardID);
		if(lbId == null)
		{
			callback.onFinished(null, -2, "scores is NULL");
		}
		else
		{
			// The SOCIAL collection limits the page to the player's friends.
			PendingResult<LoadScoresResult> result = Games.Leaderboards.loadTopScores(
					mClient,// Requires Google Api client (connected)
					lbId, // Leaderboard Id specifies the leaderboard (required)
					LeaderboardVariant.TIME_SPAN_ALL_TIME, // Time Span specifies the time range, i.e. for daily, weekly or all time scores.
	                LeaderboardVariant.COLLECTION_SOCIAL, // The collection specifies what the score is compared against:
	                // COLLECTION_SOCIAL (friends) or COLLECTION_PUBLIC (all users of the game)
	                25, // Page size
	                true); // forceReload: true if data should be loaded from the server in any case.
			
			result.setResultCallback(new ResultCallback<LoadScoresResult>() {
				
				@Override
				public void onResult(LoadScoresResult scoresResult) {
					if(scoresResult.getStatus().isSuccess())
					{
						ArrayList result = new ArrayList();

						// Unlike the public lookups, every entry on the page is returned without
						// filtering.
						for(LeaderboardScore lbs: scoresResult.getScores()){
							long score = lbs.getRawScore();
							long rank  = lbs.getRank();
							String displayName = lbs.getScoreHolder().getDisplayName();
							String playerID = lbs.getScoreHolder().getPlayerId();
							GoogleLeaderboardScoreEntry scoreEntry = new GoogleLeaderboardScoreEntry(score, rank, displayName,playerID);
							result.add(scoreEntry);
						}	
						scoresResult.getScores().close();
						callback.onFinished(result, 0, "");
					}
					else
					{
						callback.onFinished(null, -2, "scores is NULL");
					}	
				}
			});
		}
	}

	@Override
	public void getUserScore(int leaderboardID, GetScoreCallback callback) {
		if (m_DEBUG) {
			Log.i(m_TAG, "getUserScore(" + leaderboardID + ")");
		}
	
		String lbId = JniLib.getLeaderboardStringIDByID(leaderboardID);
		if(lbId == null)
		{
			callback.onFinished(null, -2, "scores is NULL");
		}
		else
		{
			// This call loads only the signed-in player's own all-time public entry, not a page.
			PendingResult<LoadPlayerScoreResult> result = Games.Leaderboards.loadCurrentPlayerLeaderboardScore(
					mClient,// Requires Google Api client (connected)
					lbId, // Leaderboard Id specifies the leaderboard (required)
					LeaderboardVariant.TIME_SPAN_ALL_TIME, // Time Span specifies the time range, i.e. for daily, weekly or all time scores.
	                LeaderboardVariant.COLLECTION_PUBLIC);
			result.setResultCallback(new ResultCallback<LoadPlayerScoreResult>() {
				
				@Override
				public void onResult(LoadPlayerScoreResult playerScoreResult) {
					// A successful load that has no score entry is treated like a failure and
					// reports -2.
					if(playerScoreResult.getStatus().isSuccess() && playerScoreResult.getScore() != null)
					{
						// On success the list always holds exactly one entry.
						ArrayList result = new ArrayList();
						long score = playerScoreResult.getScore().getRawScore();
						long rank  = playerScoreResult.getScore().getRank();
						String displayName = playerScoreResult.getScore().getScoreHolder().getDisplayName();
						String playerID = playerScoreResult.getScore().getScoreHolder().getPlayerId();
						GoogleLeaderboardScoreEntry scoreEntry = new GoogleLeaderboardScoreEntry(score, rank, displayName,playerID);
						result.add(scoreEntry);
						callback.onFinished(result, 0, "");
					}
					else
					{
						callback.onFinished(null, -2, "scores is NULL");
					}	
				}
			});
		}
	}

	public void getFriends(int callbackID) {
		// Friend lists are not loaded here: the native callback is completed at once with -1 and
		// no data.
		JniLib.onRequestCompleted(callbackID, -1, null);
	}

}
