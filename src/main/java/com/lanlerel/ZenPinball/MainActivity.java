/*
 * Hosts the game: onCreate loads the native library, hands JniLib the activity and assets, builds
 * a GL view and registers the services and interfaces the engine reaches. Lifecycle, key, touch,
 * focus and rotation events are forwarded to JniLib, and the accelerometer feeds it while the
 * activity is resumed. The inner renderer initializes the engine on the first surface size and
 * steps it each frame on the GL thread. A few helpers answer engine requests for downloads, EULA
 * acceptance and the device account.
 */
package com.lanlerel.ZenPinball;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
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

import java.io.File;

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

	/**
	 * Created in onCreate, and paused and resumed along with the activity, as GLSurfaceView
	 * requires.
	 */
	private GLSurfaceView m_GameView;
	private SensorManager m_SensorManager;

	/** Hands the engine the accelerometer's readings while the game is resumed. */
	private final SensorEventListener m_Accelerometer = new SensorEventListener()
	{
		@Override
		public void onSensorChanged(SensorEvent event)
		{
			// Raw x, y and z acceleration, passed on unchanged.
			JniLib.accelerometer(event.values[0], event.values[1], event.values[2]);
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before any JniLib call, since JniLib's native methods live in this library.
		System.loadLibrary("alienpinball");
		JniLib.setActivity(this);
		JniLib.m_assetManager = getAssets();
		// The engine gets the starting rotation here and later rotations from
		// onConfigurationChanged.
		JniLib.orientation(getWindowManager().getDefaultDisplay().getRotation());
		m_SensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		m_GameView = new GLSurfaceView(this);
		// The config chooser must be set before setRenderer. It asks for 8 bits each of red, green
		// and blue, no alpha, a 16-bit depth buffer and no stencil.
		if (JniLib.Use24BitFrameBuffer())
			m_GameView.setEGLConfigChooser(8, 8, 8, 0, 16, 0);
		m_GameView.setRenderer(new GameRenderer());
		setContentView(m_GameView);

		// Services go in before interfaces; the Play Games interfaces look up GoogleGamesService
		// by name.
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
		// The engine resumes after the GL view does, and only then do accelerometer readings
		// start, at the game sampling rate.
		JniLib.onResume();
		m_SensorManager.registerListener(m_Accelerometer, m_SensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause()
	{
		// Teardown mirrors onResume: readings stop first, the game is saved before the engine
		// pauses, and the GL view pauses last.
		m_SensorManager.unregisterListener(m_Accelerometer);
		JniLib.saveGame();
		JniLib.onPause();
		m_GameView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		JniLib.shutdown();
	}

	/** The manifest keeps the activity through a rotation; the engine hears the display's new rotation. */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		JniLib.orientation(getWindowManager().getDefaultDisplay().getRotation());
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
		// The activity's default handling, such as for back, runs only when the engine returns
		// false.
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
		// On ACTION_POINTER_UP the lifting pointer is still in the event, so its index is skipped.
		// E.g. with two fingers down and the second lifting, actionIndex is 1 and only pointer 0
		// is sent.
		int lifted = (action == MotionEvent.ACTION_POINTER_UP) ? event.getActionIndex() : -1;
		JniLib.touchLock();
		// On every event the engine's list is cleared and rebuilt between touchLock and
		// touchUnlock.
		JniLib.touchRemoveAll();
		// UP and CANCEL add nothing, which leaves the engine with no touches.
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

	/**
	 * Runs on the GL thread: the engine starts with the first surface and steps once a frame; the
	 * activity finishes once the engine asks to quit.
	 */
	private class GameRenderer implements GLSurfaceView.Renderer
	{
		/**
		 * Read and written only on the GL thread, where all renderer callbacks run.
		 */
		private boolean m_Initialized = false;

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			// Called for each new GL surface, including after the GL context is lost.
			JniLib.onSurfaceCreated();
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			// The first size initializes the engine with the files dir path; every later size,
			// e.g. after a rotation, is only a resize.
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
			if (JniLib.needToQuit())
			{
				// finish is posted to the UI thread because this code runs on the GL thread.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						finish();
					}
				});
			}
		}
	}

	public void downloadFileToFile(int jobID, int callbackID, String url, String fileName, String fileHash, boolean forceDownload)
	{
		// Where the storage calls (JniLib.DeleteTableByFileName) look for the game's files.
		File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? getExternalFilesDir(null) : getFilesDir();
		// The job is queued, not run here. Its target is dir plus fileName, e.g. fileName "t.bin"
		// lands at <dir>/t.bin.
		JniLib.getJobManager().AddJob(new DownloadFileToFileJob(jobID, callbackID, url, new File(dir, fileName), fileHash, forceDownload));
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
		// Applies the same rule as UserAccountInterface.getNameOf to the first device account,
		// giving "" when there is none.
		return UserAccountInterface.getNameOf(getUserEmail());
	}

	/** The device's first Google account, "" when there is none. */
	public String getUserEmail()
	{
		// Ignores the choice that UserAccountInterface stores, so the two emails can differ.
		Account[] accounts = AccountManager.get(this).getAccountsByType(UserAccountInterface.ACCOUNT_TYPE);
		return accounts.length > 0 ? accounts[0].name : "";
	}
}
