package com.lanlerel.notification;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Registration for remote push. This version has no push server and no token, so it only marks
 * the registration as done and tells PushNotificationService's receiver.
 */
public class RegistrationIntentService extends IntentService {

	public RegistrationIntentService()
	{
		super("RegistrationIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true).apply();
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(QuickstartPreferences.REGISTRATION_COMPLETE));
	}
}
