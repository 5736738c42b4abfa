// Stand-in for Google Play services' GoogleApiClient: while connected it is signed in as the device's
// Google account (AccountManager, type "com.google", the first one); with no such account, or after
// disconnect(), it is not connected. The account is looked up at each request.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class GoogleApiClient {
	private final Context m_Context;
	private boolean m_Connected;

	private GoogleApiClient(Context context) {
		m_Context = context;
	}

	public void connect() {
		m_Connected = true;
	}

	public void disconnect() {
		m_Connected = false;
	}

	/** Stand-in's own: the signed-in player's account name, null when not connected. */
	public String getPlayerAccount() {
		Account[] accounts = AccountManager.get(m_Context).getAccountsByType("com.google");
		return m_Connected && accounts.length > 0 ? accounts[0].name : null;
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
