/*
 * Serves as the static bridge between the native game library and Android. Native code calls these
 * static methods, and results go back through the native methods declared at the end, mostly
 * onRequestCompleted keyed by the caller's callbackID. Nearly every method reaches the platform
 * through the shared m_activity, so setActivity must run first. Many methods cast it to
 * MainActivity to look up named interfaces and services such as Leaderboard, Trophy, Online, Store
 * and UserAccount. Asynchronous work is either queued on the shared JobManager, which preStep
 * drains, or posted to the UI thread. Most request-style methods complete with status -1 and a
 * null result when the interface they need is absent.
 */
package com.lanlerel.px;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InputDevice;

import com.lanlerel.Interfaces.GoogleUserAuthTokenInterface;
import com.lanlerel.Interfaces.LeaderboardInterface;
import com.lanlerel.Interfaces.OnlineInterface;
import com.lanlerel.Interfaces.StoreInterface;
import com.lanlerel.Interfaces.TrophyInterface;
import com.lanlerel.Interfaces.UserAccountInterface;
import com.lanlerel.ZenPinball.BackgroundMusicService;
import com.lanlerel.ZenPinball.DownloadFileToMemoryJob;
import com.lanlerel.ZenPinball.IDconverter;
import com.lanlerel.ZenPinball.InputTextDialog;
import com.lanlerel.ZenPinball.JobRunResult;
import com.lanlerel.ZenPinball.MainActivity;
import com.lanlerel.ZenPinball.ShowEULAIfNeededJob;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JniLib {

    private static final String JNI_TAG="JniLib";

    private static final boolean m_DEBUG = false;
    /**
     * Single job queue shared by downloadFileToMemory, cancelJob and getJobManager; within this
     * class it is advanced only by preStep calling Process.
     */
    private static JobManager m_jobManager;

    /**
     * Set through setActivity and null until then. Only getInterface and getService test it for
     * null; every other method dereferences or casts it directly.
     */
    private static Activity m_activity;
    public static AssetManager m_assetManager;
    /**
     * Chooses which store link rate opens; false by default and set from outside this class.
     */
    public static boolean amazon;
    public static boolean plasma;
    private static NetworkInfo activeNetwork;

    private static boolean mSignalErrorHandled;
    public static boolean m_unlimitedDisplay;

    static {
    	// Starts with no activity and every flag off, so rate uses the market: link until amazon
    	// is set to true.
    	m_jobManager = new JobManager();
    	m_activity = null;
		  m_assetManager = null;
    	amazon = false;
      plasma = false;
      mSignalErrorHandled = false;
      m_unlimitedDisplay = false;
    }

    /**
     * Processes pending work on the shared JobManager first, then calls the activity's onUpdate.
     * The cast requires m_activity to be a PXActivity.
     */
    public static void preStep() {
      m_jobManager.Process();
      ((PXActivity)m_activity).onUpdate();
    }

    public static void OnStartupFinished() {
      ((MainActivity) m_activity).onStartupFinished();
    }

    /**
     * Returns null instead of throwing when no activity has been set yet, unlike the request
     * methods below that cast m_activity directly.
     */
    public static PXInterface getInterface(String name) {
      return m_activity != null ? ((MainActivity) m_activity).getInterface(name) : null;
    }

    public static PXService getService(String name) {
      return m_activity != null ? ((MainActivity) m_activity).getService(name) : null;
    }

    /**
     * The native leaderboard ID is mapped through IDconverter.get before it reaches the interface.
     * With no Leaderboard interface registered, the request completes at once with status -1 and a
     * null result, so the native callback still fires.
     */
    public static void submitScore(int leaderboardID, long score, int callbackID) {
      PXInterface leaderboardInterface = ((MainActivity) m_activity).getInterface("Leaderboard");
      if (leaderboardInterface != null) {
          ((LeaderboardInterface) leaderboardInterface).submitScore(IDconverter.get(leaderboardID), score, callbackID);
      } else {
          JniLib.onRequestCompleted(callbackID, -1, null);
      }   
    }

    /**
     * Always asks for the first 100 ranks, range 1 to 100, of the converted leaderboard; the same
     * -1 fallback applies when the interface is absent.
     */
    public static void getScore(int leaderboardID, int callbackID) {
      PXInterface leaderboardInterface = ((MainActivity) m_activity).getInterface("Leaderboard");
      if (leaderboardInterface != null){
        ((LeaderboardInterface) leaderboardInterface).getScoreByRange(IDconverter.get(leaderboardID), 1, 100, callbackID);
      } else {
        JniLib.onRequestCompleted(callbackID, -1, null);
      }      
    }

    /**
     * Needs both the Leaderboard and Online interfaces. The numeric userID is first turned into
     * UserData through the Online interface and then passed to the leaderboard query. Either
     * interface missing completes the callback with -1.
     */
    public static void getScoreByOnlineID(int callbackID, long userID, int leaderboardID) {
      PXInterface leaderboardInterface = ((MainActivity) m_activity).getInterface("Leaderboard");
      if (leaderboardInterface != null) {
          OnlineInterface onlineInterface = (OnlineInterface) ((MainActivity)m_activity).getInterface("Online");
          if (onlineInterface != null) {
              OnlineInterface.UserData userData = onlineInterface.GetUserData(userID);
              ((LeaderboardInterface)leaderboardInterface).getScoreByOnlineID(IDconverter.get(leaderboardID), userData, callbackID);
          } else {
              JniLib.onRequestCompleted(callbackID, -1, null);
          }
      } else {
          JniLib.onRequestCompleted(callbackID, -1, null);
      }
    }

    /**
     * The hash string goes straight to the leaderboard. The Online interface is only checked for
     * presence here, but its absence still completes the request with -1.
     */
    public static void getScoreByOnlineID(int callbackID, String hashID, int leaderboardID) {
      PXInterface leaderboardInterface = ((MainActivity) m_activity).getInterface("Leaderboard");
      if (leaderboardInterface != null) {
        PXInterface onlineInterface = ((MainActivity)m_activity).getInterface("Online");
        if (onlineInterface != null) {
          ((LeaderboardInterface)leaderboardInterface).getScoreByOnlineID(IDconverter.get(leaderboardID), hashID, callbackID);
        } else {
          JniLib.onRequestCompleted(callbackID, -1, null);
        }
      } else {
          JniLib.onRequestCompleted(callbackID, -1, null);
      }
    }

    /**
     * Converted ID to the Leaderboard interface, or an immediate -1 completion when it is absent.
     */
    public static void getFriendsScore(int leaderboardID, int callbackID) {
      PXInterface leaderboardInterface = ((MainActivity) m_activity).getInterface("Leaderboard");
      if (leaderboardInterface != null) {
        ((LeaderboardInterface)leaderboardInterface).getFriendsScore(IDconverter.get(leaderboardID), callbackID);
      } else {
          JniLib.onRequestCompleted(callbackID, -1, null);
      }
    }

    public static void getUserScore(int leaderboardID, int callbackID) {
     PXInterface leaderboardInterface = ((MainActivity) m_activity).getInterface("Leaderboard");
      if (leaderboardInterface != null) {
        ((LeaderboardInterface)leaderboardInterface).getUserScore(IDconverter.get(leaderboardID), callbackID);
      } else {
        JniLib.onRequestCompleted(callbackID, -1, null);
      }
    }

    /**
     * Same pattern as the leaderboard calls: the converted ID goes to the Trophy interface, or the
     * request completes with -1 when that interface is absent.
     */
    public static void unlockAchivement(int achievementID, int callbackID) {
      PXInterface trophyInterface = ((MainActivity) m_activity).getInterface("Trophy");
      if (trophyInterface != null) {
        ((TrophyInterface)trophyInterface).unlockTrophy(IDconverter.get(achievementID), callbackID);
      } else { 
        JniLib.onRequestCompleted(callbackID, -1, null);
      }
    }

    public static void loadAchiInfo(int achievementID, int callbackID) {
      PXInterface trophyInterface = ((MainActivity) m_activity).getInterface("Trophy");
      if (trophyInterface != null) {
        ((TrophyInterface) trophyInterface).getTrophyInfo(IDconverter.get(achievementID), callbackID);
      } else {
        JniLib.onRequestCompleted(callbackID, -1, null);
      }
    }    

    /**
     * Handed entirely to MainActivity; this path does not go through the JobManager queue.
     */
    public static void downloadFileToFile(int jobID, int callbackID, String url, String fileName, String fileHash, boolean forceDownload) {
      ((MainActivity)m_activity).downloadFileToFile(jobID, callbackID, url, fileName, fileHash, forceDownload);
    }

    /**
     * Queued on the shared JobManager under jobID, so a later cancelJob(jobID) can target it.
     */
    public static void downloadFileToMemory(int jobID, int callbackID, String appName, String appVersion, boolean forceDownload) {
      DownloadFileToMemoryJob job = new DownloadFileToMemoryJob(jobID, callbackID, appName, appVersion, forceDownload);
      m_jobManager.AddJob(job);
    }

    public static void cancelJob(int jobID) {
      m_jobManager.CancelJob(jobID);
    }

    /**
     * Writes a crash log into the app's external files directory. The log holds a header with the
     * version number, build date, build time and text, followed by the current thread's stack
     * trace. The file name embeds Calendar.getTime() as Date.toString text, which has one-second
     * resolution, so two calls within the same second share a name. Any IOException, including a
     * missing external directory, is only logged, and the writer is closed afterwards in either
     * case.
     */
    public static void onAssertionFailed(String str, int appVersionInt, String buildDate, String buildTime) {
        StringBuilder msg = new StringBuilder();
        msg.append("AppVersion: "+appVersionInt+"\n");
        msg.append("\tBuildDate: "+buildDate+"\n");
        msg.append("\tBuildTime: "+buildTime+"\n");
        msg.append("\n");
        msg.append("Text: "+str+"\n");

        FileWriter writer = null;
        try {
            Calendar c = Calendar.getInstance();
            File path = m_activity.getExternalFilesDir(null);
            if (path == null)
                throw new IOException("no external files dir");
            File file = new File(path.getAbsolutePath() + "/crash" + c.getTime() + ".log");
            writer = new FileWriter(file);
            writer.append(msg.toString());
            // The buffer is reset because the header has already been written; only the stack
            // section is appended next.
            msg = new StringBuilder();
            msg.append("\n\ncall stack:\n");
            StackTraceElement[] cs = Thread.currentThread().getStackTrace();
            for (int i = 0; i < cs.length; i++) {
                msg.append(cs[i].toString()+"\n");
            }
            writer.append(msg.toString());
            writer.flush();
            Log.i("onAssertionFailed", "crash.log saved to " + file.getAbsolutePath());
        } catch (IOException e) {
            msg = new StringBuilder();
            msg.append("Can't save msg: " + e.getMessage());
            Log.i("onAssertionFailed", msg.toString());
        }
        if(writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns an empty string when getFilesDir yields null.
     */
    public static String getInternalStoragePath() {
      File path = m_activity.getFilesDir();
      return path != null ? path.getAbsolutePath() : "";
    }

  public static long getInternalStorageFreeSpace() {
		// Free space in KiB: available blocks times block size, divided by 1024. Both factors are
		// widened to long before multiplying, so large volumes do not overflow int. Example:
		// 250000 blocks of 4096 bytes give 1024000000 bytes, which is 1000000 KiB.
		final StatFs s = new StatFs(getInternalStoragePath());
		long freeSpace = (((long) s.getAvailableBlocks() * (long) s
				.getBlockSize())) / 1024;
		Log.i("JNILib", "getInternalStorageFreeSpace -> " + freeSpace);
		return freeSpace;
	}

  /**
   * Empty string unless the storage state is MEDIA_MOUNTED and getExternalFilesDir returns a
   * directory.
   */
  public static String getExternalStoragePath() {
      String path = "";
      String state = Environment.getExternalStorageState();
      if(Environment.MEDIA_MOUNTED.equals(state)) {      
          File tmpPath = m_activity.getExternalFilesDir(null);      
          path = tmpPath != null ? tmpPath.getAbsolutePath() : "";
      }
      return path;
  }

  /**
   * 0 when there is no memory card.
   */
  public static long getExternalMemoryCardFreeSpace() {
    		// Same KiB formula as getInternalStorageFreeSpace, applied to the card folder found by
    		// getExternalMemoryCardPath; returns 0 before touching StatFs when that path is empty.
    		String path = getExternalMemoryCardPath();
    		if (path.length() == 0)
    			return 0;
    		final StatFs s = new StatFs(path);
    		long freeSpace = (((long) s.getAvailableBlocks() * (long) s
    				.getBlockSize())) / 1024;
    		Log.i("JNILib", "getExternalMemoryCardFreeSpace -> " + freeSpace);
    		return freeSpace;
  }

  /**
   * Takes the first removable entry from StorageUtils and rebuilds its path under /storage,
   * keeping only its last path segment. Example: /mnt/media_rw/card1 has its last slash at 13 and
   * length 19, so last becomes 6, substring(13) is /card1, and the result is /storage/card1.
   * Returns empty when no removable storage is listed. A removable path with no slash also yields
   * empty, and the loop still stops at that first removable entry.
   */
  public static String getSDCardPath() {
    	final List<StorageUtils.StorageInfo> storages = StorageUtils.getStorageList();
    	String path = "";
    	for (int i = 0; i < storages.size(); i++) {
    		final StorageUtils.StorageInfo info = storages.get(i);
    		if (info.removable) {
    			String tmp = info.path;
    			int last = tmp.lastIndexOf("/");
    			if (last != -1) {
    				// Turns the slash index into the tail length; the substring below subtracts it
    				// from the length again, so the net effect is substring(lastIndexOf).
    				last = tmp.length() - last; 
        			path += "/storage";
    				path += tmp.substring(tmp.length()-last);
    			}
        		break;
    		}
    	}
    	return path;
  }

  /**
   * Returns the app-specific files folder on a secondary card, ending in a slash, and creates it
   * when missing. Returns empty when no candidate root is found, the folder can neither be found
   * nor created, or anything throws.
   */
  public static String getExternalMemoryCardPath() {
      String foundsdcard = "";
      try {          
          // Try the environment variables first, then fall back to the removable storage list
          foundsdcard   = System.getenv("SECONDARY_STORAGE");
          if ( foundsdcard == null || foundsdcard.length() == 0 ) {
              foundsdcard = System.getenv("EXTERNAL_SDCARD_STORAGE");
          } 
          if ( foundsdcard == null || foundsdcard.length() == 0 ) {
              foundsdcard = getSDCardPath();
          } 

          if ( foundsdcard == null || foundsdcard.length() == 0 ) return "";

          // The trailing slash lets callers such as deleteExistingFileOnMemoryCard append a bare
          // file name.
          foundsdcard += "/Android/data/" + m_activity.getPackageName() + "/files/"; 

          File   res = new File(foundsdcard);
          if (res.exists()) return foundsdcard;
          if (res.mkdirs()) return foundsdcard;
      }
      catch ( Exception e )
      {
      }
      return "";
  }

  /**
   * Deletes fileName from the primary app files directory: the external one when storage is
   * mounted, otherwise the internal one. Only when the file is not found there does it try the
   * same relative folder on the removable card. Always completes the callback with status 0,
   * whether or not a file was found or the delete succeeded.
   */
  public static void DeleteTableByFileName(int callbackID, String fileName) {
    String path = "";
    String state = Environment.getExternalStorageState();

    if(Environment.MEDIA_MOUNTED.equals(state)) {
      path = m_activity.getExternalFilesDir(null).getAbsolutePath() + "/";
    } else {
      path = m_activity.getFilesDir().getAbsolutePath() + "/";
    }

	  final File file = new File(path + fileName);
    if (file.exists()) {
      file.delete();
    } else {
    	path = JniLib.getSDCardPath() + "/Android/data/" + m_activity.getPackageName() + "/files/";
      final File ext_file = new File(path + fileName);
      if (ext_file.exists()) {
    	  ext_file.delete();
      }
    }
    JniLib.onRequestCompleted(callbackID, 0, null);
  }

  /**
   * True only when the UI mode manager reports television mode; a missing service counts as false.
   */
  public static boolean IsRunningOnAndroidTV() {
    boolean ret = false;
    UiModeManager uiModeManager = (UiModeManager) m_activity.getSystemService(Context.UI_MODE_SERVICE);
    if ((uiModeManager != null) && (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)) {
      ret = true;
    }
    return ret;
  }

  /**
   * Either kind of rumble counts, so a phone without a vibrator still reports true while a
   * controller with one is attached.
   */
  public static boolean HasVibrator() {
    return (HasInputDeviceRumble() || HasBuiltInRumble());
  }

  /**
   * An attached input device with a vibrator takes priority over the device's own vibrator; with
   * neither, the call does nothing. time is passed to Vibrator.vibrate, which takes milliseconds.
   */
  public static void Vibrate(int time) {
    if (HasInputDeviceRumble()) {
      UseInputDeviceRumble(time);
    } else if (HasBuiltInRumble()) {
      UseBuiltInRumble(time);
    }
  }

  public static void deleteExistingFileOnMemoryCard(String filename) {
    // filename is appended directly to the card path, which already ends with a slash when a card
    // is found.
    final String external_dir = getExternalMemoryCardPath();
    final File file = new File(external_dir + filename);
    if (file.exists()) {
      file.delete();
    }
  }

  /**
   * The EULA job is posted to the UI thread first. The synchronous NeedToShowEULA check then
   * reports acceptance at once, with acceptStatusButPrivacyOnly false, when no EULA has to be
   * shown, so native code does not wait for a dialog in that case.
   */
  public static void showEULAIfNeeded(int callbackID, String headerStr, String bodyStr, String decodeUrlStr, String declineEULAStr) {
    ShowEULAIfNeededJob job = new ShowEULAIfNeededJob(callbackID, headerStr, bodyStr, decodeUrlStr, declineEULAStr);
    JniLib.getActivity().runOnUiThread(job);
    if (!ShowEULAIfNeededJob.NeedToShowEULA(getActivity()))
      ((MainActivity)getActivity()).OnEULAAccepted(false);
  }

  public static void OnEULAAccepted(boolean acceptStatusButPrivacyOnly) {
    ((MainActivity)getActivity()).OnEULAAccepted(acceptStatusButPrivacyOnly);
  }

  /**
   * No completion is sent from here when the Online interface is missing.
   */
  public static void TryAutoLoginToOnlineInterface(int callbackID) {
    PXInterface onlineInterface = JniLib.getInterface("Online");
    if (onlineInterface != null) {
      ((OnlineInterface)onlineInterface).TryAutoLogin(callbackID);
    }
  }

  /**
   * Copies the EULA page and its two images from the APK assets into the same external files
   * folder, then opens eula.html through an ACTION_VIEW intent typed text/html. A file that fails
   * to copy is only logged, and the viewer is launched anyway.
   */
  public static void ShowEULAInBrowser() {
    String[] files = {"eula.html","backgr_pp.png","zen_logo.png"};
    AssetManager assetManager = m_activity.getAssets();
    for(int i = 0; i < files.length; i++) {
      String file = files[i];
      File target = new File(JniLib.getExternalStoragePath() + "/" + file);
      try (InputStream in = assetManager.open(file); OutputStream out = new FileOutputStream(target)) {
          // Copies in 1 KiB chunks until read returns -1 at the end of the asset.
          byte[] buffer = new byte[1024];
          int read;
          while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
          }
          out.flush();
      } catch(Exception e) {
          e.printStackTrace();
      }
    }
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(Uri.fromFile(new File(JniLib.getExternalStoragePath() + "/eula.html")), "text/html");
    m_activity.startActivity(intent);
  }

  /**
   * @return the m_jobManager
   */
  public static JobManager getJobManager() {
      return m_jobManager;
  }

  /**
   * @return the m_activity
   */
  public static Activity getActivity() {
      return m_activity;
  }

  /**
   * @param activity the m_activity to set
   */
  public static void setActivity(Activity activity) {
      m_activity = activity;
  }

  /**
   * Same lookup as DeviceGetAndroidID.
   */
  public static String getAndroidID() {
    return Settings.Secure.getString(m_activity.getContentResolver(),Settings.Secure.ANDROID_ID); 
  }
  
  /**
   * firstInstallTime is in milliseconds since the epoch; returns 0 when the package lookup fails.
   */
  public static long getInstalled() {
    try {
      return m_activity.getPackageManager().getPackageInfo(m_activity.getPackageName(),0).firstInstallTime;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      return 0l;
    }
  }
  
  /**
   * Opens any URL with ACTION_VIEW, not only video links. When no app can handle it, the error is
   * logged instead of thrown.
   */
  public static void playYoutube(String url) {
    try {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        getActivity().startActivity(intent);
    } catch (ActivityNotFoundException e) {
        Log.e(JNI_TAG, e.toString());
    }

  }
  
  /**
   * Performs a blocking GET with a fixed User-Agent and reads the whole body on HTTP 200. Every
   * exception is swallowed, so the caller gets neither a result nor an error. Because it blocks on
   * network I/O, calling it on the main thread makes Android throw NetworkOnMainThreadException,
   * which is also swallowed here.
   */
  public static void PingURL(String url) {
      try{
          URL nurl = new URL(url);
          HttpURLConnection connection = (HttpURLConnection) nurl.openConnection();          
          connection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
          int status = connection.getResponseCode();
          if(status == HttpURLConnection.HTTP_OK){
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
              String line = "";
              String result = "";
              line = reader.readLine();
              while(line != null){
                result += line;
                line = reader.readLine();
              }
            }
          } else {
           connection.disconnect();
          }
          connection.disconnect();
        }catch(Exception e){
      }     
  }
  
  public static void rate() {
      if (amazon) {
          String url = "http://www.amazon.com/gp/mas/dl/android?p="
                  + getActivity().getPackageName();
          Intent rateIntent = new Intent(Intent.ACTION_VIEW);
          rateIntent.setData(Uri.parse(url));
          getActivity().startActivity(rateIntent);
      } else {
          getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                  + getActivity().getPackageName())));
      }

  }
  
  
  
  /**
   * Maps the active connection to a native code. 0 means unknown, when there is no
   * ConnectivityManager or no active network. 1 is Ethernet, 2 is Wi-Fi, and 3, 4 and 5 are the
   * listed 2G, 3G and LTE mobile subtypes. 255 covers any other type or unlisted subtype. Example:
   * a mobile network with subtype HSPAP returns 4.
   */
  public static int DeviceGetNetworkType() {  
    ConnectivityManager cm;
    NetworkInfo activeNetwork;
    
    cm = (ConnectivityManager)m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    
    if (cm == null) {
      return 0; //UKNOWN
    } else {
      activeNetwork = cm.getActiveNetworkInfo();
      if (activeNetwork == null) {
        return 0; //UKNOWN
      } else {      
        if (activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET) {
          return 1; //LAN
        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
          return 2; //WIFI
        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
          switch (activeNetwork.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
              return 3; //2G
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
              return 4; //3G !!! this is not 100% exact
            case TelephonyManager.NETWORK_TYPE_LTE:
              return 5; //4G
            // An explicit unknown subtype returns 255 here; unlisted subtypes and non-mobile types
            // reach the same 255 through the final return.
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
              return 255; //ANY
                       
           }              
         }
      }
   }
    
   return 255; //ANY
  }
  
  public static String DeviceGetAndroidID() {
    return Settings.Secure.getString(m_activity.getContentResolver(),Settings.Secure.ANDROID_ID); 
  }
  
  public static DeviceInfo DeviceGetDeviceInfo() {
    // Pairs the OS release string with the same manufacturer-plus-model text that
    // DeviceGetDeviceName returns.
    return  new DeviceInfo(Build.VERSION.RELEASE,Build.MANUFACTURER+" "+Build.MODEL);    
  }

  public static String DeviceGetDeviceName() {
    return  Build.MANUFACTURER+" "+Build.MODEL;
  }

  public static String DeviceGetDetailedDeviceInfo() {
    return  "DEVICE: "+android.os.Build.DEVICE+" HARDWARE: "+android.os.Build.HARDWARE+" MANUFACTURER: "+android.os.Build.MANUFACTURER
            +" MODEL: "+android.os.Build.MODEL+" PRODUCT: "+android.os.Build.PRODUCT;
  }  
  
  /**
   * Returns the package's versionName string, or UNKNOWN if the lookup throws.
   */
  public static String DeviceGetGameVersionCode() {    
    String versionName;
    try {
      versionName = m_activity.getPackageManager().getPackageInfo(m_activity.getPackageName(), 0).versionName;
    } catch (Exception e) {
      e.printStackTrace();
      versionName = "UNKNOWN";
    }
    return versionName;    
  }
  
  public static String GetPlatform() {
	  // Returns the store-specific name only when a Store interface exists and its isAmazonStore
	  // reports true; otherwise returns Android.
	  StoreInterface storeInterface = (StoreInterface)((MainActivity)m_activity).getInterface("Store");
	  if(storeInterface != null && storeInterface.isAmazonStore())
		  return "Amazon";
	  return "Android";
  }
  
  
  /**
   * Computes the diagonal from the pixel size divided by densityDpi on each axis. Example: 1920 by
   * 1080 at 480 dpi gives 4 and 2.25 inches, and sqrt(16 + 5.0625) is about 4.589, returned as the
   * float's string form.
   */
  public static String GetDeviceScreenDiagonalSizeInInches() {
    DisplayMetrics dm = new DisplayMetrics();
    m_activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    int dpi = dm.densityDpi;
    int dw = dm.widthPixels;
    int dh = dm.heightPixels;
    double x = dw/(double)dpi;
    double y = dh/(double)dpi;

    float diagonal = (float)Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
    return ""+diagonal;
  }
  
  public static boolean IsAmazonDevice() {
    // Exact, case-sensitive match on Build.MANUFACTURER.
    if (Build.MANUFACTURER.equals("Amazon")) {
      return true;
    } else
      return false;
  }
  
  public static String DeviceGetOSVersion() {
    return Build.VERSION.RELEASE;
  }
  
  /**
   * Prefers the cached name from the UserAccount service; without that service it falls back to
   * MainActivity.getUserName.
   */
  public static String GetGoogleAccountName() {
    UserAccountInterface userAccount = (UserAccountInterface)((MainActivity)m_activity).getService("UserAccount");
    if (userAccount == null) {
      return ((MainActivity)m_activity).getUserName();
    } else {
      return userAccount.getCachedGoogleUserName();
    }
  }
 
  /**
   * Same fallback order as GetGoogleAccountName, for the email instead of the name.
   */
  public static String GetGoogleAccount() {
      UserAccountInterface userAccount = (UserAccountInterface)((MainActivity)m_activity).getService("UserAccount");
      if (userAccount == null) {
        return ((MainActivity)m_activity).getUserEmail();
      } else {
        return userAccount.getCachedGoogleUserEmail();
      }
    }
  
  /**
   * On success the result is prefixed with how it was obtained: S for Shown, C for Cached and X
   * for any other non-error status. Example: Cached with result abc completes with status 0 and
   * result C:abc. Error status, or no UserAccount service, completes with -1 and null.
   */
  public static void GetGoogleAccountAsync(boolean forceInvocation, final int iCallbackId) {
	  UserAccountInterface userAccount = (UserAccountInterface)((MainActivity)m_activity).getService("UserAccount");
	  if (userAccount == null) {
		  JniLib.onRequestCompleted(iCallbackId, -1, null);
	  } else {
		  userAccount.getGoogleUserEmail(forceInvocation, new UserAccountInterface.Callback() {
			public void onResult(String result, Status status) {
				if (status == Status.Error) {
					JniLib.onRequestCompleted(iCallbackId, -1, null);
				} else {
					
					String statusPrefix = (status == Status.Shown) ? "S" : (status == Status.Cached) ? "C" : "X";
					String res = statusPrefix + ":"+result;
					
					JniLib.onRequestCompleted(iCallbackId, 0, res);
				}
			}
  		});
	  }
    }

  /**
   * Token retrieval and its completion are left to the GoogleUserAuthToken service; only a missing
   * service completes here, with -1.
   */
  public static void getGoogleAuthInfo(String scope, int iCallbackId) {
	  PXService res = ((MainActivity)m_activity).getService("GoogleUserAuthToken");
          if (res == null) {
			JniLib.onRequestCompleted(iCallbackId, -1, null);
		} else {
			((GoogleUserAuthTokenInterface)res).getToken(scope, iCallbackId);
		}
  }
  
  /**
   * An empty scope or a missing service is ignored, and nothing is reported back either way.
   */
  public static void clearGoogleAuthInfo(String scope) {
	  PXService res = ((MainActivity)m_activity).getService("GoogleUserAuthToken");
      if (res != null && scope.length() > 0) {
		  ((GoogleUserAuthTokenInterface)res).clearToken(scope);
	  }
  }
  
  /**
   * Opens the dashboard when the MPSwarmOnline interface exists, then completes with status 0 in
   * both cases. Completion happens as soon as OpenDashboard returns.
   */
  public static void migrateLoginToSwarm(int iCallbackId) {
	  OnlineInterface res = (OnlineInterface)((MainActivity)m_activity).getInterface("MPSwarmOnline");
	  if (res != null) {
		  res.OpenDashboard();
	  }
	  JniLib.onRequestCompleted(iCallbackId, 0, null);
  }
  
  /**
   * leaderboardID is passed as is, not through IDconverter; a missing MPSwarmLeaderboard interface
   * completes with -1.
   */
  public static void migrateScoreForLeaderboard(int leaderboardID, int iCallbackId) {
	  LeaderboardInterface res = (LeaderboardInterface)((MainActivity)m_activity).getInterface("MPSwarmLeaderboard");
	  if (res != null) {
		  res.migrateScoreToGoogleGamesService(leaderboardID, iCallbackId);
	  } else {
          JniLib.onRequestCompleted(iCallbackId, -1, null);
	  }
  }
  
  /**
   * trophyID likewise goes through unconverted; a missing MPSwarmTrophy interface completes with
   * -1.
   */
  public static void migrateTrophy(int trophyID, int iCallbackId) {
	  TrophyInterface res = (TrophyInterface)((MainActivity)m_activity).getInterface("MPSwarmTrophy");
	  if (res != null) {
		  res.migrateTrophyToGoogleGamesService(trophyID, iCallbackId);
	  } else {
          JniLib.onRequestCompleted(iCallbackId, -1, null);
	  }
  }
  
  /**
   * Builds a mailto: SENDTO intent whose body starts with two header lines. Example: version name
   * V and code N give AppVersionName:V and AppVersionCode:N, then the caller's body and two
   * trailing newlines. A failed lookup writes UNKNOWN for that line. A non-empty attachmentPath is
   * attached as a file Uri, and the intent is shown through a chooser.
   */
  public static void ShowMailAppWithParams(String recipient, String subject, String body, String attachmentPath) {
    String[] TO = {recipient};
    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
    emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);

    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

    String versionName;
    int versionCode;
    try {
      versionName = m_activity.getPackageManager().getPackageInfo(m_activity.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {  
      versionName = "UNKNOWN";
    }
    
    versionName = "AppVersionName:"+versionName + "\n";
    
    try {
      versionCode = m_activity.getPackageManager().getPackageInfo(m_activity.getPackageName(), 0).versionCode;
      versionName += "AppVersionCode:"+versionCode + "\n";
    } catch (PackageManager.NameNotFoundException e) {
      versionName += "AppVersionCode:" + "UNKNOWN" + "\n";
    }

    body = versionName + body;   
    
    emailIntent.putExtra(Intent.EXTRA_TEXT, body+"\n\n");

    if (attachmentPath.length() > 0) {
      File file = new File(attachmentPath);
      Uri path = Uri.fromFile(file);
      emailIntent.putExtra(Intent.EXTRA_STREAM, path);
    }

    m_activity.startActivity(Intent.createChooser(emailIntent, "Send email..."));
  }

  /**
   * Splits a semicolon-separated message into param1 to paramN. param1 is the notification ID,
   * param2 the language, param3 a command matched case-insensitively, and the rest depend on the
   * command. Example: 7;en;MultiTableReleasedCommand;New tables;12;13 passes the text New tables
   * and the table IDs [12, 13]. Messages with fewer than three fields, an unknown command, missing
   * fields or non-numeric IDs are dropped silently, because NumberFormatException falls into the
   * catch.
   */
  static public void ProcessPushNotification(String notification) {
    try {
      // split drops trailing empty strings, so a final semicolon adds no field. Empty fields in
      // the middle stay as empty strings and pass the null checks.
      String[] _params = notification.split(";");
      Map<String, String> params = new HashMap<String, String>();
      for (int i = 0; i < _params.length; ++i)
        params.put("param"+(i+1), _params[i]);

      String notificationID = params.get("param1");
      String lang = params.get("param2");
      String command = params.get("param3");
      if (command == null || notificationID == null || lang == null)
        return;

      if (command.equalsIgnoreCase("MultiTableReleasedCommand")) {
        String tableIDs = params.get("param4");
        if (tableIDs == null)
          return;
        else {
          List<String> tables = new ArrayList<String>();
          // params.size() equals the field count, so i covers param5 through the last field; at
          // least one table ID is required before the callback runs.
          for (int i = 5; i <= params.size(); ++i) {
            String tableID = params.get("param"+(i));
            if (tableID != null)
              tables.add(tableID);
          }
          if (tables.size() == 0)
            return;
          else
            notificationCallbackMultiTableReleased(notificationID, tableIDs, tables.toArray());
        }
      } else if (command.equalsIgnoreCase("ShowBundleCommand")) {
        String bundle = params.get("param4");
        if (bundle == null)
          return;
        else
          notificationCallbackShowBundle(notificationID, bundle);
      } else if (command.equalsIgnoreCase("InformCommand")) {
        String message = params.get("param4");
        if (message == null)
          return;
        else
          notificationCallbackInform(notificationID, message);
      } else if (command.equalsIgnoreCase("NewTableReleasedCommand")) {
        // All four fields must be present; tableID and bundleID are parsed as int, and a parse
        // failure ends in the catch.
        String tableID = params.get("param4");
        String bundleID = params.get("param5");
        String actionString = params.get("param6");
        String message = params.get("param7");
        if (tableID == null || bundleID == null || actionString == null || message == null)
          return;
        else
          notificationCallbackTableReleased(notificationID, Integer.valueOf(tableID), Integer.valueOf(bundleID), actionString, message);
      } else if (command.equalsIgnoreCase("TexturedInformCommand")) {
        String message = params.get("param4");
        String textureID = params.get("param5");
        if (textureID == null || message == null)
          return;
        else
          notificationCallbackTexturedInform(notificationID, message, Integer.valueOf(textureID));
      } else if (command.equalsIgnoreCase("OpenURLCommand")) {
        String URL = params.get("param4");
        String message = params.get("param5");
        if (URL == null || message == null)
          return;
        else
          notificationCallbackOpenURL(notificationID, URL, message);
      } else
        return;
      } catch (Exception e) {
        return;
      }
  }

  /**
   * Native entry points, one per command that ProcessPushNotification recognises.
   */
  public native static void notificationCallbackMultiTableReleased(String notificationID, String text, Object[] tableIDs);
  public native static void notificationCallbackShowBundle(String notificationID, String bundleID);
  public native static void notificationCallbackInform(String notificationID, String text);
  public native static void notificationCallbackTableReleased(String notificationID, int tableID, int bundleID, String actionString, String message);
  public native static void notificationCallbackTexturedInform(String notificationID, String message, int textureID);
  public native static void notificationCallbackOpenURL(String notificationID, String URL, String message);

  public static void requestAudioFocus() {
    // Only acts when a BackgroundMusicService is registered.
    PXService service = ((MainActivity)m_activity).getService("BackgroundMusicService");
    if (service != null) {
      ((BackgroundMusicService)service).requestAudioFocus();
    }
  }

  /**
   * Creates or overwrites the file with data in one write. Try-with-resources closes the stream,
   * and any exception, including a missing parent folder, is ignored.
   */
  public static void writeFile(String filePath, byte[] data) {
      File output = new File(filePath);
      try (FileOutputStream outputStream = new FileOutputStream(output)) {
          outputStream.write(data);
      } catch (Exception eI) {}
  }

  /**
   * The box is built here and handed to runOnUiThread, which queues it on the UI thread or runs it
   * at once when already there.
   */
  public static void openSystemMsgBox(int callbackID, String title, String message) {
    SystemMsgBox systemMsgBox = new SystemMsgBox(callbackID, title, message);
    JniLib.getActivity().runOnUiThread(systemMsgBox);
  }

  public static void openSystemMsgBox(int callbackID, String title, String message, String okStatus) {
    SystemMsgBox systemMsgBox = new SystemMsgBox(callbackID, title, message, okStatus);
    JniLib.getActivity().runOnUiThread(systemMsgBox);
  }

  public static void ShowInputTextDialog(String caption, String message, String defaultText, int callbackID) {
    // A new InputTextDialog is created on each call and bound to the current MainActivity.
    new InputTextDialog((MainActivity)m_activity).Show(caption, message, defaultText, callbackID);
  }

  private static boolean HasBuiltInRumble() {
    // Fetches the system vibrator fresh on each call; a null service means no built-in rumble.
    final Vibrator v = (Vibrator) m_activity.getSystemService(Context.VIBRATOR_SERVICE);

    return v != null && v.hasVibrator();
  }

  private static void UseBuiltInRumble(final int time) {
    // Vibrates on a new thread, re-checking the vibrator there, and swallows any exception so a
    // failure never reaches the caller.
    Thread t = new Thread(new Runnable() {
    public void run() {
      try {
        final Vibrator v = (Vibrator) JniLib.m_activity.getSystemService(Context.VIBRATOR_SERVICE);
        if(v != null && v.hasVibrator()) {
          v.vibrate(time);
        }
      }
	  catch (Exception e) {}
    }});
    t.start();
  }

  private static boolean HasInputDeviceRumble() {
    // Input-device vibrators need API 16 (JELLY_BEAN), so older systems report false. Otherwise it
    // returns true as soon as any attached input device has a working vibrator. Any exception, for
    // example a device that vanishes between getDeviceIds and getDevice, yields false.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      return false;
    }

    try {
      int ids[] = InputDevice.getDeviceIds();
      for (int id : ids) {
        InputDevice dev = InputDevice.getDevice(id);
        Vibrator vibrator = dev.getVibrator();

        if (vibrator != null && vibrator.hasVibrator()) {
          return true;
        }
      }
    }
    catch (Exception e) {
    }

    return false;
  }

  private static void UseInputDeviceRumble(final int time) {
    // Vibrates only the first input device found with a vibrator, on the calling thread, then
    // returns; other devices are left alone.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      return;
    }

    try {
      int ids[] = InputDevice.getDeviceIds();
      for (int id : ids) {
        InputDevice dev = InputDevice.getDevice(id);
        final Vibrator vibrator = dev.getVibrator();

        if (vibrator != null && vibrator.hasVibrator()) {
          vibrator.vibrate(time);
          return;
        }
      }
    } catch (Exception e) {}
  }

  //Lifecycle calls
  public native static boolean onMotion(int pointerID,float x, float y, float pressure, float size, float pressure2, float size2, float pressure3, float size3, float pressure4, float size4);
  public native static boolean onKeyDown(int keyCode); 
  public native static boolean onKeyUp(int keyCode);
  public native static void init(int width, int height, String internalPath);
  public native static boolean needToQuit();
  public native static void shutdown();
  public native static void step();
  public native static void threadedInit();
  public native static void onResume();
  public native static void onPause();
  public native static void onSurfaceCreated();
  public native static void onWindowFocusChanged(boolean focus);
  public native static void onSurfaceChanged(int width, int height);
  public native static void orientation(int iOrientation);
  public native static void accelerometer(float f_x, float f_y, float f_z);
  public native static void touchAdd(int pointerId, float x, float y, float pressure);
  public native static void touchLock();
  public native static void touchRemoveAll();
  public native static void touchUnlock();
  public native static String getFirstLeaderboardStringID();
  public native static String getLeaderboardStringIDByID(int ID);
  public native static String getAchievementStringIDByID(int ID);
  public native static void saveGame();
  public native static void writeLog(String tag, String msg);
  public native static void onUserLoggedIn(OnlineInterface.UserData data);
  public native static void onUserLoggedOut(OnlineInterface.UserData data);
  public native static void onDashboardAppear();
  public native static void onKiipSwarm(String cpid);
  public native static void onDashboardDisappear();
  public native static void onOnlineStateChanged(boolean enable);
  public native static void onJobFinished(int jobID, int callbackID, JobRunResult jobRunResult);
  public native static void onSwarmUserLoginStateChangedForGGSMigration(boolean login, String message);
  public native static void onSwarmOnlineStateChangedForGGSMigration(boolean isNetworkAvailable);
  /**
   * Completion channel used throughout this class: status 0 for success and -1 when the needed
   * interface or service is missing or fails. result is null unless data comes back, as with the
   * prefixed String from GetGoogleAccountAsync.
   */
  public native static void onRequestCompleted(int callbackID, int status, Object result);
  public native static void onJobTick(int jobID, Job job);
  public native static long generateNonce();
  public native static void muteMusic();
  public native static boolean verifyWTReceipt(long userId, String receiptDataAsJSON , String signatureFromWT);
  public native static void onPurchaseStateChangedSamsungPlasma(String receipt);
  public native static boolean Use24BitFrameBuffer();
  public native static boolean IsUnlimitedDisplay();

}
