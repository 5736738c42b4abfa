/*
 * Picks and remembers the player's Google account email in private shared preferences.
 * getGoogleUserEmail runs on the UI thread. It returns the stored email when force is false and
 * that email is still one of the device's accounts. Otherwise it shows a single-choice dialog, and
 * OK stores the pick before answering.
 */
package com.lanlerel.Interfaces;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.lanlerel.px.PXService;

/**
 * The player's Google account. The account the player chose is kept; getGoogleUserEmail answers
 * with it (Cached) while it is on the device, unless forced, and else lets the player choose
 * among the device's Google accounts (Shown). No account or a cancelled choice is an Error.
 */
public class UserAccountInterface extends PXService
{
	public interface Callback
	{
		enum Status { Shown, Cached, Error }

		void onResult(String result, Status status);
	}

	public static final String ACCOUNT_TYPE = "com.google";
	private static final String EMAIL = "email";

	@Override
	public String getServiceName()
	{
		return "UserAccount";
	}

	private SharedPreferences getPreferences()
	{
		return m_Activity.getSharedPreferences("UserAccount", Context.MODE_PRIVATE);
	}

	/** The part of an address before the '@'. */
	public static String getNameOf(String email)
	{
		// With no '@' the whole string is returned, e.g. "ab@cd" gives "ab" and "ab" stays "ab".
		int at = email.indexOf('@');
		return at < 0 ? email : email.substring(0, at);
	}

	public String getCachedGoogleUserName()
	{
		return getNameOf(getCachedGoogleUserEmail());
	}

	public String getCachedGoogleUserEmail()
	{
		// Gives "" when nothing has been chosen yet, so getCachedGoogleUserName also gives "".
		return getPreferences().getString(EMAIL, "");
	}

	public void getGoogleUserEmail(final boolean force, final Callback callback)
	{
		m_Activity.runOnUiThread(new Runnable() {
			public void run()
			{
				Account[] accounts = AccountManager.get(m_Activity).getAccountsByType(ACCOUNT_TYPE);
				final String[] emails = new String[accounts.length];
				for (int i = 0; i < accounts.length; i++)
				{
					emails[i] = accounts[i].name;
					// Returns on the first match, leaving later array slots unfilled; force skips
					// this check, so the dialog shows whenever accounts exist.
					if (!force && emails[i].equals(getCachedGoogleUserEmail()))
					{
						callback.onResult(emails[i], Callback.Status.Cached);
						return;
					}
				}
				if (emails.length == 0)
				{
					callback.onResult(null, Callback.Status.Error);
					return;
				}
				// A one-slot array because the listeners can only capture final locals; it starts
				// at 0 to match the preselected first item.
				final int[] choice = {0};
				new AlertDialog.Builder(m_Activity).setCancelable(false)
					.setSingleChoiceItems(emails, 0, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{
							choice[0] = which;
						}
					})
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{
							// commit writes synchronously before the callback runs, so a
							// getCachedGoogleUserEmail call made from the callback already sees
							// the new email.
							getPreferences().edit().putString(EMAIL, emails[choice[0]]).commit();
							callback.onResult(emails[choice[0]], Callback.Status.Shown);
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{
							callback.onResult(null, Callback.Status.Error);
						}
					})
					.show();
			}
		});
	}
}
