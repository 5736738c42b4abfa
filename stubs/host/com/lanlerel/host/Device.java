// Stand-in for the device and the user around the game (under Robolectric): it launches MainActivity,
// plays the GL thread's part for the game view's renderer, runs the engine's calls from script lines
// ("JniLib.method args" or "Name.method args" on a registered interface or service) and does the
// device's or the user's part on "!" lines (alarms, notifications, dialogs, accounts, lifecycle, sensors,
// network). The device has an accelerometer, an Android id, the app's install time, and the free space of
// this machine's own file system for the app's folders and SD card volumes. Its network sends Facebook's
// host to Facebook's stand-in and every other host to the JDK.
package com.lanlerel.host;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.VideoView;

import com.android.vending.licensing.RefusingLicensingService;
import com.facebook.PictureConnection;
import com.lanlerel.ZenPinball.MainActivity;
import com.lanlerel.px.JniLib;
import com.lanlerel.px.PXActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * launch has to come first, since activity, renderer, settle and the ! actions all reach the app
 * through the controller it sets. It resets Engine, points licensing binds at a service that
 * refuses, equips the device, drives MainActivity to resumed and focused, then calls the
 * renderer's surface callbacks itself. run splits a line, calls a method by reflection or acts as
 * the device, and then settles, so one line's effects have gone through the loopers and frames
 * before the next line runs.
 */
public class Device
{
	/** What run answers for a line that returns nothing. */
	public static final Object NONE = new Object();

	private static ActivityController<MainActivity> controller;

	static
	{
		try
		{
			// URLs made before the factory keep the JDK's handlers, and so do URLs made against them.
			URL http = new URL("http://localhost/"), https = new URL("https://localhost/");
			// Only http and https get this handler. For graph.facebook.com it answers with
			// PictureConnection; any other URL is rebuilt against the localhost URL made above, so
			// the JDK's own handler opens it.
			URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") && !protocol.equals("https") ? null : new URLStreamHandler()
			{
				protected URLConnection openConnection(URL url) throws IOException
				{
					return url.getHost().equals("graph.facebook.com") ? new PictureConnection(url)
						: new URL(url.getProtocol().equals("http") ? http : https, url.toString()).openConnection();
				}
			});
		}
		catch (MalformedURLException e)
		{
			throw new IllegalStateException(e);
		}
		catch (Error e)
		{
			// The factory is set once a JVM: Device, loaded again in another sandbox, finds it there.
		}
	}

	public static MainActivity activity()
	{
		return controller.get();
	}

	public static MainActivity launch()
	{
		return launch(new Intent(Intent.ACTION_MAIN));
	}

	/** Launches MainActivity with the intent, as the launcher or a notification would. */
	public static MainActivity launch(Intent intent)
	{
		if (controller != null && !activity().isDestroyed())
			controller.pause().stop().destroy();
		Engine.reset();
		Application app = RuntimeEnvironment.getApplication();
		Intent licensing = new Intent("com.android.vending.licensing.ILicensingService").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(licensing,
				new ComponentName("com.android.vending", "LicensingService"), new RefusingLicensingService());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		equip(app);
		intent.setComponent(new ComponentName(app, MainActivity.class));
		controller = Robolectric.buildActivity(MainActivity.class, intent).create().start().resume().visible().windowFocusChanged(true);
		GLSurfaceView.Renderer renderer = renderer();
		// The renderer gets null for its GL objects, unlike GLSurfaceView's GL thread, which
		// passes a GL10 and an EGLConfig; a decor view with no laid-out size gives 1280 by 720.
		renderer.onSurfaceCreated(null, null);
		View view = activity().getWindow().getDecorView();
		renderer.onSurfaceChanged(null, view.getWidth() > 0 ? view.getWidth() : 1280, view.getHeight() > 0 ? view.getHeight() : 720);
		settle();
		return activity();
	}

	/** What the device has before the app runs: an accelerometer, an Android id, the app's install time, free space. */
	private static void equip(Application app)
	{
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null)
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null)
			Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, String.format("%016x", new Random().nextLong()));
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		if (info.firstInstallTime == 0)
			info.firstInstallTime = System.currentTimeMillis();
		statFs(app.getDataDir().getPath(), app.getDataDir());
		statFs(app.getExternalFilesDir(null).getPath(), app.getExternalFilesDir(null));
	}

	/** StatFs answers for the path what the machine's own file system holding the folder has free. */
	private static void statFs(String path, File folder)
	{
		while (!folder.exists())
			folder = folder.getParentFile();
		int block = ShadowStatFs.BLOCK_SIZE;
		ShadowStatFs.registerStats(path, (int) (folder.getTotalSpace() / block), (int) (folder.getFreeSpace() / block), (int) (folder.getUsableSpace() / block));
	}

	private static GLSurfaceView.Renderer renderer()
	{
		return ReflectionHelpers.getField(find(activity().getWindow().getDecorView(), GLSurfaceView.class), "mRenderer");
	}

	/** One frame of the GL thread. */
	public static void frame()
	{
		// Runs on the calling thread with a null GL10, where GLSurfaceView calls onDrawFrame from
		// its own GL thread with a current context.
		renderer().onDrawFrame(null);
	}

	/** Runs frames and the main looper until nothing new has reached the engine for a while (at most 5 s). */
	public static void settle()
	{
		// Settled means 8 rounds in a row, about 25 ms apart, with no new engine call and an idle
		// main looper; the 5 s limit ends it even while calls keep coming.
		long end = System.currentTimeMillis() + 5000;
		int quiet = 0;
		while (quiet < 8 && System.currentTimeMillis() < end)
		{
			int before = Engine.calls.size();
			Intent service;
			while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
				if (service.getComponent() != null)
					startService(service);
			for (Looper looper : ShadowLooper.getAllLoopers())
				if (looper != Looper.getMainLooper() && looper.getThread().isAlive())
					shadowOf(looper).idle();
			shadowOf(Looper.getMainLooper()).idle();
			if (!activity().isDestroyed() && find(activity().getWindow().getDecorView(), GLSurfaceView.class) != null)
				frame();
			if (activity().isFinishing() && !activity().isDestroyed())
			{
				System.out.println("device: activity finished");
				controller.pause().stop().destroy();
			}
			// Any new call resets the count, so one late native call after 7 quiet rounds starts
			// the wait over.
			quiet = (Engine.calls.size() == before && shadowOf(Looper.getMainLooper()).isIdle()) ? quiet + 1 : 0;
			try { Thread.sleep(25); } catch (InterruptedException e) { return; }
		}
	}

	/** The device runs a service the app started (Robolectric only records the start). */
	private static void startService(Intent intent)
	{
		try
		{
			Class<? extends android.app.Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Service.class);
			Robolectric.buildService(type, intent).create().startCommand(0, 1);
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Runs one script line, then settles; answers what the called method returned, or NONE. */
	public static Object run(String line) throws Exception
	{
		List<String> words = split(line.trim());
		Object result = NONE;
		if (words.isEmpty() || words.get(0).startsWith("#"))
			return NONE;
		if (words.get(0).startsWith("!"))
			act(words.get(0).substring(1), words.subList(1, words.size()));
		else
			result = call(words.get(0), words.subList(1, words.size()));
		settle();
		return result;
	}

	private static Object call(String target, List<String> args) throws Exception
	{
		int dot = target.indexOf('.');
		String name = target.substring(0, dot), method = target.substring(dot + 1);
		List<Object> owners = new ArrayList<Object>();
		PXActivity activity = activity();
		if (name.equals("JniLib"))
			owners.add(null);
		else
		{
			if (activity.getInterface(name) != null) owners.add(activity.getInterface(name));
			if (activity.getService(name) != null) owners.add(activity.getService(name));
		}
		for (Object owner : owners)
			for (Method m : (owner == null ? JniLib.class : owner.getClass()).getMethods())
			{
				if (!m.getName().equals(method) || m.getParameterCount() != args.size() || (owner == null && !Modifier.isStatic(m.getModifiers())))
					continue;
				Object[] values = new Object[args.size()];
				try
				{
					for (int i = 0; i < values.length; i++)
						values[i] = convert(args.get(i), m.getParameterTypes()[i]);
				}
				catch (IllegalArgumentException e)
				{
					continue;
				}
				Object result = m.invoke(owner, values);
				return m.getReturnType() == void.class ? NONE : result;
			}
		throw new NoSuchMethodException(target + " with " + args.size() + " arguments");
	}

	private static Object convert(String word, Class<?> type) throws Exception
	{
		boolean quoted = word.length() > 1 && word.startsWith("\"") && word.endsWith("\"");
		String text = quoted ? word.substring(1, word.length() - 1).replace("\\\"", "\"").replace("\\n", "\n") : word;
		if (word.equals("null") && !type.isPrimitive())
			return null;
		if (type.getName().equals("com.lanlerel.FlurryParams") && (word.startsWith("{") || word.startsWith("timed{")))
		{
			Constructor<?> make = type.getDeclaredConstructor();
			make.setAccessible(true);
			Object params = make.newInstance();
			type.getMethod("SetTimed", boolean.class).invoke(params, word.startsWith("timed"));
			JSONObject json = new JSONObject(word.substring(word.indexOf('{')));
			for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); )
			{
				String key = keys.next();
				type.getMethod("AddParam", String.class, String.class).invoke(params, key, json.getString(key));
			}
			return params;
		}
		if (type == String.class || type == CharSequence.class)
		{
			if (!quoted) throw new IllegalArgumentException(word);
			return text;
		}
		if (type == byte[].class && quoted)
			return text.getBytes("UTF-8");
		if (type == boolean.class || type == Boolean.class)
		{
			if (!word.equals("true") && !word.equals("false")) throw new IllegalArgumentException(word);
			return Boolean.valueOf(word);
		}
		if (quoted)
		{
			if (type == Object.class) return text;
			throw new IllegalArgumentException(word);
		}
		try
		{
			if (type == int.class || type == Integer.class) return Integer.valueOf(word);
			if (type == long.class || type == Long.class) return Long.valueOf(word);
			if (type == float.class || type == Float.class) return Float.valueOf(word);
			if (type == double.class || type == Double.class) return Double.valueOf(word);
			if (type == short.class || type == Short.class) return Short.valueOf(word);
			if (type == Object.class) return word.contains(".") ? (Object) Double.valueOf(word) : (Object) Long.valueOf(word);
		}
		catch (NumberFormatException e)
		{
			throw new IllegalArgumentException(word);
		}
		throw new IllegalArgumentException(word);
	}

	/** Splits a line into words: "quoted strings" and {json} or [json] stay whole. */
	static List<String> split(String line)
	{
		List<String> words = new ArrayList<String>();
		int i = 0;
		while (i < line.length())
		{
			if (line.charAt(i) == ' ' || line.charAt(i) == '\t') { i++; continue; }
			int start = i, depth = 0;
			boolean inQuote = false;
			for (; i < line.length(); i++)
			{
				char c = line.charAt(i);
				if (c == '\\' && inQuote) { i++; continue; }
				if (c == '"') inQuote = !inQuote;
				else if (!inQuote && (c == '{' || c == '[')) depth++;
				else if (!inQuote && (c == '}' || c == ']')) depth--;
				else if (!inQuote && depth == 0 && (c == ' ' || c == '\t')) break;
			}
			words.add(line.substring(start, i));
		}
		return words;
	}

	private static String text(String word)
	{
		return word.startsWith("\"") ? word.substring(1, word.length() - 1) : word;
	}

	private static void act(String action, List<String> args) throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		switch (action)
		{
			case "set": System.setProperty(args.get(0), text(args.get(1))); break;
			case "sleep": shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(args.get(0)))); break;
			case "alarms":
				ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
				for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms()))
					if (alarm.getTriggerAtMs() <= (alarm.getType() <= AlarmManager.RTC ? ShadowSystem.currentTimeMillis() : SystemClock.elapsedRealtime()))
						alarms.fireAlarm(alarm);
				break;
			case "tap":
				List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
				// The newest notification is the last one posted. The device relaunches
				// MainActivity with the intent saved in its PendingIntent rather than sending the
				// PendingIntent as the system would.
				Notification newest = shown.get(shown.size() - 1);
				System.out.println("device: tap notification \"" + newest.extras.getString(Notification.EXTRA_TITLE) + "\" \"" + newest.extras.getString(Notification.EXTRA_TEXT) + "\"");
				launch(new Intent(shadowOf(newest.contentIntent).getSavedIntent()));
				break;
			case "launch":
				launch(args.isEmpty() ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(text(args.get(0)))));
				break;
			case "dialog":
				AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
				if (args.size() > 1)
					find(dialog.getWindow().getDecorView(), EditText.class).setText(text(args.get(1)));
				int button = args.get(0).equals("positive") ? AlertDialog.BUTTON_POSITIVE : args.get(0).equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
				dialog.getButton(button).performClick();
				break;
			case "zen-result":
				WebView web = find(activity().getWindow().getDecorView(), WebView.class);
				System.out.println("device: page " + shadowOf(web).getLastLoadedUrl() + " calls setResult");
				Object page = shadowOf(web).getJavascriptInterface("zenAdInterface");
				page.getClass().getMethod("setResult", String.class).invoke(page, text(args.get(0)));
				break;
			case "zen-video":
				VideoView video = find(activity().getWindow().getDecorView(), VideoView.class);
				if (args.get(0).equals("finish"))
				{
					shadowOf(video).getOnPreparedListener().onPrepared(null);
					shadowOf(video).getOnCompletionListener().onCompletion(null);
				}
				else
					shadowOf(video).getOnErrorListener().onError(null, 1, 0);
				break;
			case "account": shadowOf(AccountManager.get(app)).addAccount(new Account(text(args.get(0)), "com.google")); break;
			case "pause": controller.pause(); break;
			case "resume": controller.resume(); break;
			case "stop": controller.stop(); break;
			case "restart": controller.restart().resume(); break;
			case "leaderboard-id": Engine.leaderboardIds.put(Integer.valueOf(args.get(0)), text(args.get(1))); break;
			case "achievement-id": Engine.achievementIds.put(Integer.valueOf(args.get(0)), text(args.get(1))); break;
			case "key":
				int code = Integer.parseInt(args.get(0));
				activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
				break;
			case "touch":
				float x = Float.parseFloat(args.get(0)), y = Float.parseFloat(args.get(1));
				long now = SystemClock.uptimeMillis();
				activity().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
				// One pointer goes down and up again 50 ms later at the same point, with no move
				// events between.
				activity().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
				break;
			case "token": AccountManager.get(app).setAuthToken(new Account(text(args.get(0)), "com.google"), text(args.get(1)), text(args.get(2))); break;
			case "audiofocus":
				ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
				if (args.get(0).equals("refuse"))
					audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
				else
					audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
				break;
			case "sdcard":
				File volume = new File(text(args.get(1)));
				shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
						new StorageVolumeBuilder(text(args.get(0)), volume, "SD card", android.os.Process.myUserHandle(), "mounted").setIsRemovable(true).build());
				statFs(volume.getPath(), volume);
				statFs("/storage/" + volume.getName(), volume);
				break;
			case "network":
				int kind = Arrays.asList("ethernet", "wifi", "2g", "3g", "lte", "none").indexOf(args.get(0));
				int type = kind == 0 ? ConnectivityManager.TYPE_ETHERNET : kind == 1 ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
				int subtype = kind == 2 ? TelephonyManager.NETWORK_TYPE_EDGE : kind == 3 ? TelephonyManager.NETWORK_TYPE_UMTS : TelephonyManager.NETWORK_TYPE_LTE;
				if (kind < 0)
					throw new IllegalArgumentException("!network ethernet|wifi|2g|3g|lte|none");
				shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(kind == 5 ? null
						: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
				break;
			case "tilt":
				SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
				Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				float[] values = { Float.parseFloat(args.get(0)), Float.parseFloat(args.get(1)), Float.parseFloat(args.get(2)) };
				shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), accelerometer);
				break;
			case "rotate":
				// The angle in degrees is divided by 90 and rounded down: 90 gives rotation 1 and
				// landscape, 180 gives 2 and portrait, and 45 gives 0.
				int rotation = Integer.parseInt(args.get(0)) / 90;
				shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotation);
				Configuration config = new Configuration(activity().getResources().getConfiguration());
				config.orientation = rotation % 2 == 0 ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
				controller.configurationChange(config);
				break;
			case "engine":
				if (args.get(0).equals("quit"))
					Engine.quit = true;
				else if (args.get(0).equals("24bit"))
					Engine.frameBuffer24Bit = true;
				else
					throw new IllegalArgumentException("!engine quit|24bit");
				break;
			case "licensing": shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.licensing.ILicensingService"); break;
			default: throw new IllegalArgumentException("unknown device action !" + action);
		}
		if (action.startsWith("zen-"))
			System.out.println("device: screen " + ((ViewGroup) activity().findViewById(android.R.id.content)).getChildAt(0).getClass().getSimpleName());
	}

	static <T extends View> T find(View view, Class<T> type)
	{
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}
}
