/*
 * Connects the engine's online layer to Google Play Games through the client that
 * GoogleGamesService owns. TryAutoLogin answers at once when a player is already signed in.
 * Otherwise it queues its callback ID and starts a connection, and onConnected or
 * onConnectionFailed later answers every queued ID with 0 or -1 and clears the queue. mUser
 * records which player the engine was told about, so onStop reports a log-out only after a
 * reported log-in. OpenDashboard and onActivityResult pair up through the request code to bracket
 * the achievements screen.
 */
package com.lanlerel.Interfaces;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.lanlerel.Services.GoogleGamesService;
import com.lanlerel.px.JniLib;
import com.lanlerel.px.PXService;

import java.util.ArrayList;

/**
 * Sign-in through Google Play Games. The engine hears onUserLoggedIn and onOnlineStateChanged(true)
 * when a player signs in, onUserLoggedOut and onOnlineStateChanged(false) when the client
 * disconnects with the activity's stop, and onDashboardAppear / onDashboardDisappear around the
 * achievements screen.
 */
public class GoogleGamesOnlineInterface extends OnlineInterface
		implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private static String m_TAG = "GoogleGamesOnlineInterface";
	/**
	 * Request code for the achievements screen; onActivityResult matches it to report that the
	 * screen has closed.
	 */
	private static final int REQUEST_ACHIEVEMENTS = 9003;
	private GoogleApiClient mClient;
	/** The player the engine was told of, null while signed out. */
	private UserData mUser;
	/**
	 * Callback IDs waiting on a connection attempt; several can pile up before the client answers,
	 * and each gets the same status.
	 */
	private final ArrayList<Integer> mLoginCallbacks = new ArrayList<Integer>();

	public static class GoogleUserData extends UserData {
		public String playerID;

		public GoogleUserData(String playerID) {
			this.playerID = playerID;
		}

		@Override
		public String GetUserStringID() {
			return playerID;
		}
	}

	/**
	 * Takes the client that GoogleGamesService built in its own onCreate; if that service is not
	 * registered, mClient stays null and no callbacks are registered.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PXService service = m_Activity.getService("GoogleGamesService");

		if(service != null)
		{
			mClient = ((GoogleGamesService)service).GetGoogleApiClient();
			mClient.registerConnectionCallbacks(this);
			mClient.registerConnectionFailedListener(this);
		}
	}

	@Override
	public void onStop() {
		if(mUser != null)
		{
			JniLib.onUserLoggedOut(mUser);
			JniLib.onOnlineStateChanged(false);
			mUser = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_ACHIEVEMENTS)
			JniLib.onDashboardDisappear();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		mUser = GetLoggedInUser();
		JniLib.onUserLoggedIn(mUser);
		JniLib.onOnlineStateChanged(true);
		answerLogins(0);
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.i(m_TAG, "sign-in failed: " + result.getErrorCode());
		answerLogins(-1);
	}

	/**
	 * Answers the IDs in the order they arrived and then empties the list, so a later attempt
	 * starts fresh.
	 */
	private void answerLogins(int status) {
		for(int callbackID: mLoginCallbacks)
			JniLib.onRequestCompleted(callbackID, status, null);
		mLoginCallbacks.clear();
	}

	@Override
	public boolean IsLoggedIn() {
		return mClient.isConnected() && Games.Players.getCurrentPlayer(mClient) != null;
	}

	@Override
	public UserData GetLoggedInUser() {
		return IsLoggedIn() ? new GoogleUserData(Games.Players.getCurrentPlayer(mClient).getPlayerId()) : null;
	}

	/** Play Games answers only for the signed-in player, whatever the id. */
	@Override
	public UserData GetUserData(long userID) {
		return GetLoggedInUser();
	}

	@Override
	public void TryAutoLogin(int callbackID) {
		if(IsLoggedIn())
		{
			JniLib.onRequestCompleted(callbackID, 0, null);
			return;
		}
		mLoginCallbacks.add(callbackID);
		mClient.connect();
	}

	@Override
	public void OpenDashboard() {
		m_Activity.startActivityForResult(Games.Achievements.getAchievementsIntent(mClient), REQUEST_ACHIEVEMENTS);
		JniLib.onDashboardAppear();
	}
}
