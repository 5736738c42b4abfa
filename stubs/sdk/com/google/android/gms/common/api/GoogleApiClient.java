// Stand-in for Google Play services' GoogleApiClient: while connected it is signed in as the device's
// Google account (AccountManager, type "com.google", the first one); with no such account, or after
// disconnect(), it is not connected. The account is looked up at each request. Connection callbacks
// run on the main looper: onConnected when the player gets signed in (at connect(), or when an account
// arrives while connected), onConnectionFailed (SIGN_IN_REQUIRED) when connect() finds no account.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context m_Context;
	private boolean m_Connected;
	private boolean m_SignedIn;
	private final List<ConnectionCallbacks> m_Callbacks = new ArrayList<ConnectionCallbacks>();
	private final List<OnConnectionFailedListener> m_FailedListeners = new ArrayList<OnConnectionFailedListener>();

	private GoogleApiClient(Context context) {
		m_Context = context;
		AccountManager.get(context).addOnAccountsUpdatedListener(new OnAccountsUpdateListener() {
			public void onAccountsUpdated(Account[] accounts) {
				signIn(false);
			}
		}, null, false);
	}

	public void connect() {
		m_Connected = true;
		signIn(true);
	}

	public void disconnect() {
		m_Connected = false;
		m_SignedIn = false;
	}

	public boolean isConnected() {
		return getPlayerAccount() != null;
	}

	public void registerConnectionCallbacks(ConnectionCallbacks listener) {
		m_Callbacks.add(listener);
	}

	public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
		m_FailedListeners.add(listener);
	}

	/** Stand-in's own: the signed-in player's account name, null when not connected. */
	public String getPlayerAccount() {
		Account[] accounts = AccountManager.get(m_Context).getAccountsByType("com.google");
		return m_Connected && accounts.length > 0 ? accounts[0].name : null;
	}

	private void signIn(boolean connecting) {
		boolean signedIn = isConnected();
		if (signedIn && !m_SignedIn)
			post(new Runnable() {
				public void run() {
					for (ConnectionCallbacks listener : m_Callbacks)
						listener.onConnected(null);
				}
			});
		else if (!signedIn && connecting)
			post(new Runnable() {
				public void run() {
					for (OnConnectionFailedListener listener : m_FailedListeners)
						listener.onConnectionFailed(new ConnectionResult(CommonStatusCodes.SIGN_IN_REQUIRED));
				}
			});
		m_SignedIn = signedIn;
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public static final class Builder {
		private final Context m_Context;

		public Builder(Context context) {
			m_Context = context;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(m_Context);
		}
	}
}
