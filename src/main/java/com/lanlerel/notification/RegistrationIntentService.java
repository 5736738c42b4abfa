package com.lanlerel.notification;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Registration for remote push. This version has no push server and no token: nothing is sent, so
 * SENT_TOKEN_TO_SERVER stays unset, and it only tells PushNotificationService's receiver that the
 * registration is done.
 */
public class RegistrationIntentService extends IntentService {

	public RegistrationIntentService()
	{
		super("RegistrationIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(QuickstartPreferences.REGISTRATION_COMPLETE));
	}
}
