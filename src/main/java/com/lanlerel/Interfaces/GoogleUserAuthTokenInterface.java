package com.lanlerel.Interfaces;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;

import com.lanlerel.px.JniLib;
import com.lanlerel.px.PXService;

/**
 * OAuth tokens for the player's Google account (the one UserAccount keeps, else the device's
 * first). The scope is the token type AccountManager is asked for, e.g. "oauth2:<scope url>".
 */
public class GoogleUserAuthTokenInterface extends PXService
{
	@Override
	public String getServiceName()
	{
		return "GoogleUserAuthToken";
	}

	private Account getAccount()
	{
		UserAccountInterface userAccount = (UserAccountInterface) m_Activity.getService("UserAccount");
		String email = userAccount != null ? userAccount.getCachedGoogleUserEmail() : "";
		Account account = null;
		for (Account candidate : AccountManager.get(m_Activity).getAccountsByType(UserAccountInterface.ACCOUNT_TYPE))
			if (account == null || candidate.name.equals(email))
				account = candidate;
		return account;
	}

	public void getToken(final String scope, final int callbackID)
	{
		Account account = getAccount();
		if (account == null)
		{
			JniLib.onRequestCompleted(callbackID, -1, null);
			return;
		}
		AccountManager.get(m_Activity).getAuthToken(account, scope, null, m_Activity, new AccountManagerCallback<Bundle>() {
			public void run(AccountManagerFuture<Bundle> future)
			{
				String token = null;
				try {
					token = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
				} catch (Exception e) {
				}
				if (token != null)
					JniLib.onRequestCompleted(callbackID, 0, token);
				else
					JniLib.onRequestCompleted(callbackID, -1, null);
			}
		}, null);
	}

	/** Invalidates the token AccountManager keeps for the scope, so the next getToken gets a new one. */
	public void clearToken(String scope)
	{
		Account account = getAccount();
		String token = account != null ? AccountManager.get(m_Activity).peekAuthToken(account, scope) : null;
		if (token != null)
			AccountManager.get(m_Activity).invalidateAuthToken(UserAccountInterface.ACCOUNT_TYPE, token);
	}
}
