/*
 * Runs push-notification registration as a PXService tied to a MainActivity. On create it
 * registers a local-broadcast receiver for the registration-complete action and starts
 * RegistrationIntentService. The receiver is unregistered on pause and registered again on resume,
 * and a flag stops it being registered twice. The class also holds a notifications-enabled switch,
 * a game-focus flag shared by all instances, and the id, text and payload of a push message. The
 * message id is handed out once through IsGameStartedViaPushNotification.
 */
package com.lanlerel.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.lanlerel.ZenPinball.MainActivity;
import com.lanlerel.px.PXService;

public class PushNotificationService extends PXService {
	private static final String TAG = "GCM";
	private MainActivity mActivity;
	private boolean m_NotificationsEnabled;
	private boolean m_GameStartedViaPushNotification;
	/**
	 * Static, so a value set through SetGameFocused is seen by every instance, including ones
	 * created later.
	 */
	private static boolean mGameFocused = false;
	private BroadcastReceiver mRegistrationBroadcastReceiver;

    private int m_ProcessedNotificationCount = 0;
	private String m_MessagePayload;
	private String m_MessageId;
	private String m_MessageText;
	/**
	 * Guards registerReceiver so the receiver is added at most once between pauses; onPause clears
	 * it.
	 */
	private boolean isReceiverRegistered;

	public PushNotificationService(MainActivity pActivity)
	{
		mActivity = pActivity;
		m_NotificationsEnabled = false;
		m_GameStartedViaPushNotification = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(mActivity);
                sharedPreferences.getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false);
            }
        };
    	
        // Registering BroadcastReceiver
        registerReceiver();

        // checkPlayServices returns true, so the registration service is started on every
        // onCreate.
        if (checkPlayServices()) {
            // Start the registration IntentService.
            Intent intent = new Intent(mActivity, RegistrationIntentService.class);
            mActivity.startService(intent);
        }
    }

	@Override
	public void onResume()
	{
		super.onResume();

        registerReceiver();
	}

	@Override
	public void onPause()
	{
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mRegistrationBroadcastReceiver);
        // Cleared so that the next onResume registers the receiver again instead of skipping it.
        isReceiverRegistered = false;
 		super.onPause();
	}

    private void registerReceiver(){
    	if(!isReceiverRegistered) {
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter(QuickstartPreferences.REGISTRATION_COMPLETE));
            isReceiverRegistered = true;
        }
    }

    public String getToken()
    {
        return "NO_TOKEN";
    }
 
    /**
     * Always reports Google Play Services as available.
     */
    private boolean checkPlayServices() {
 		return true;
     }

    public boolean IsGameFocused()
    {
        return mGameFocused;
    }
 
    public static void SetGameFocused( boolean pGameFocused )
    {
        mGameFocused = pGameFocused;
    }

    public boolean isPushNotificationsEnabled()
	{
		return m_NotificationsEnabled;
	}
	
	public void setPushNotificationsEnabled( boolean iEnabled )
	{
		m_NotificationsEnabled = iEnabled;
	}
	public void setPushPayload(String iId, String iMessage, String iPayload)
	{
		m_MessageId = iId;
		m_MessageText = iMessage;
		m_MessagePayload = iPayload;
		// Arms the one-shot flag that IsGameStartedViaPushNotification reads and clears.
		m_GameStartedViaPushNotification = true;
	}

	public String IsGameStartedViaPushNotification()
	{
		// Gives the stored id only on the first call after setPushPayload and this default on
		// later calls until the next payload. For example, setPushPayload("7", ...) followed by
		// two calls returns "7" and then "".
		String messageId = "";
		if (m_GameStartedViaPushNotification)
		{
			m_GameStartedViaPushNotification = false;
			messageId = m_MessageId;
		}
		return messageId;
	}

	@Override
	public String getServiceName()
	{
		return "PushNotificationService";
	}
}
