package com.lanlerel.ZenPinball;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.lanlerel.Interfaces.FlurryInterface;
import com.lanlerel.Interfaces.GoogleGamesLeaderboardInterface;
import com.lanlerel.Interfaces.GoogleGamesOnlineInterface;
import com.lanlerel.Interfaces.GoogleGamesTrophyInterface;
import com.lanlerel.Interfaces.GoogleLicenseCheckerInterface;
import com.lanlerel.Interfaces.GoogleUserAuthTokenInterface;
import com.lanlerel.Interfaces.Kiip.KiipInterface;
import com.lanlerel.Interfaces.UserAccountInterface;
import com.lanlerel.Services.AppsFlyerService;
import com.lanlerel.Services.GoogleGamesService;
import com.lanlerel.Services.Kiip.KiipService;
import com.lanlerel.notification.PushNotificationService;
import com.lanlerel.px.JniLib;
import com.lanlerel.px.PXActivity;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's activity: it loads the engine, registers every service and interface the engine
 * reaches through JniLib, and shows the game view whose renderer drives the engine.
 */
public class MainActivity extends PXActivity
{
	// The game's accounts with its analytics, reward and ad partners.
	private static final String FLURRY_ID = "ALIENPINBALL_FLURRY_ID";
	private static final String APPSFLYER_ID = "ALIENPINBALL_APPSFLYER_ID";
	private static final String KIIP_KEY = "ALIENPINBALL_KIIP_KEY";
	private static final String KIIP_SECRET = "ALIENPINBALL_KIIP_SECRET";
	private static final String CHARTBOOST_APP_ID = "ALIENPINBALL_CHARTBOOST_APP_ID";
	private static final String CHARTBOOST_APP_SIGNATURE = "ALIENPINBALL_CHARTBOOST_SIGNATURE";
	private static final String LEADBOLT_API_KEY = "ALIENPINBALL_LEADBOLT_API_KEY";

	private GLSurfaceView m_GameView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		System.loadLibrary("alienpinball");
		JniLib.setActivity(this);
		JniLib.m_assetManager = getAssets();

		m_GameView = new GLSurfaceView(this);
		m_GameView.setRenderer(new GameRenderer());
		setContentView(m_GameView);

		addService(new LocalPushNotification());
		addService(new PushNotificationService(this));
		addService(new AppsFlyerService(APPSFLYER_ID));
		addService(new KiipService(KIIP_KEY, KIIP_SECRET));
		addService(new FacebookHandler());
		addService(new AdProviderAdColony());
		addService(new AdProviderAdMob());
		addService(new AdProviderChartboost(CHARTBOOST_APP_ID, CHARTBOOST_APP_SIGNATURE));
		addService(new AdProviderLeadbolt(LEADBOLT_API_KEY));
		addService(new AdProviderUnityAds());
		addService(new AdProviderZen());
		addService(new GoogleGamesService());
		addService(new UserAccountInterface());
		addService(new GoogleUserAuthTokenInterface());
		addService(new BackgroundMusicService());

		addInterface(new FlurryInterface(FLURRY_ID));
		addInterface(new KiipInterface());
		addInterface(new FacebookInterface());
		addInterface(new GoogleGamesLeaderboardInterface());
		addInterface(new GoogleGamesTrophyInterface());
		addInterface(new GoogleGamesOnlineInterface());
		addInterface(new GoogleLicenseCheckerInterface());
	}

	@Override
	protected View getGameView()
	{
		return m_GameView;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		m_GameView.onResume();
		JniLib.onResume();
	}

	@Override
	protected void onPause()
	{
		JniLib.onPause();
		m_GameView.onPause();
		super.onPause();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		JniLib.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return JniLib.onKeyDown(keyCode) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return JniLib.onKeyUp(keyCode) || super.onKeyUp(keyCode, event);
	}

	/** Hands the engine every pointer that is down after this event. */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getActionMasked();
		int lifted = (action == MotionEvent.ACTION_POINTER_UP) ? event.getActionIndex() : -1;
		JniLib.touchLock();
		JniLib.touchRemoveAll();
		if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL)
		{
			for (int i = 0; i < event.getPointerCount(); i++)
			{
				if (i != lifted)
					JniLib.touchAdd(event.getPointerId(i), event.getX(i), event.getY(i), event.getPressure(i));
			}
		}
		JniLib.touchUnlock();
		return true;
	}

	/** Runs on the GL thread: the engine starts with the first surface and steps once a frame. */
	private class GameRenderer implements GLSurfaceView.Renderer
	{
		private boolean m_Initialized = false;

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			JniLib.onSurfaceCreated();
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			if (!m_Initialized)
			{
				m_Initialized = true;
				JniLib.init(width, height, getFilesDir().getAbsolutePath());
			}
			else
			{
				JniLib.onSurfaceChanged(width, height);
			}
		}

		@Override
		public void onDrawFrame(GL10 gl)
		{
			JniLib.preStep();
			JniLib.step();
		}
	}

	// ---- Filled by the jobs/dialogs/accounts work (issue 4) ----

	public void downloadFileToFile(int jobID, int callbackID, String url, String fileName, String fileHash, boolean forceDownload)
	{
		// Where the storage calls (JniLib.DeleteTableByFileName) look for the game's files.
		java.io.File dir = android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState()) ? getExternalFilesDir(null) : getFilesDir();
		JniLib.getJobManager().AddJob(new DownloadFileToFileJob(jobID, callbackID, url, new java.io.File(dir, fileName), fileHash, forceDownload));
	}

	/** Keeps the acceptance, unless only the privacy part was accepted, and answers the EULA request. */
	public void OnEULAAccepted(boolean acceptStatusButPrivacyOnly)
	{
		if (!acceptStatusButPrivacyOnly)
			ShowEULAIfNeededJob.SetAccepted(this);
		ShowEULAIfNeededJob.Answer(0);
	}

	public String getUserName()
	{
		return UserAccountInterface.getNameOf(getUserEmail());
	}

	/** The device's first Google account, "" when there is none. */
	public String getUserEmail()
	{
		android.accounts.Account[] accounts = android.accounts.AccountManager.get(this).getAccountsByType(UserAccountInterface.ACCOUNT_TYPE);
		return accounts.length > 0 ? accounts[0].name : "";
	}
}
