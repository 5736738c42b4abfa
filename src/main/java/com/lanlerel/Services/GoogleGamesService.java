/*
 * Builds one Play Games client in onCreate, connects it in onStart and disconnects it in onStop,
 * so the connection follows the activity's visible lifetime. The online and trophy interfaces
 * share it through GetGoogleApiClient.
 */
package com.lanlerel.Services;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.lanlerel.px.PXService;

/** Owns the Google Play Games client: connected while the activity is started. */
public class GoogleGamesService extends PXService {

	private GoogleApiClient mClient;

	@Override
	public String getServiceName() {
		return "GoogleGamesService";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mClient = new GoogleApiClient.Builder(m_Activity).addApi(Games.API).build();
	}

	@Override
	public void onStart() {
		mClient.connect();
	}

	@Override
	public void onStop() {
		mClient.disconnect();
	}

	public GoogleApiClient GetGoogleApiClient() {
		return mClient;
	}
}
