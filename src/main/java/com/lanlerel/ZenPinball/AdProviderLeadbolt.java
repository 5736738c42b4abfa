/*
 * Shows Leadbolt AppTracker interstitial and video ads and reports results to the native game. On
 * a fresh start, onCreate registers the listener, starts an auto-caching session, and pre-caches
 * both locations. Each show call checks that its location is ready, stores the callback ID in the
 * listener and displays the module; otherwise it answers -1 at once. The listener answers each
 * stored ID once with one of four codes: 0 for a video watched to the end, -1 for a failed
 * display, -2 for a close, and -3 for a skipped video.
 */
package com.lanlerel.ZenPinball;

import android.os.Bundle;
import android.util.Log;

import com.apptracker.android.listener.AppModuleListener;
import com.apptracker.android.track.AppTracker;
import com.lanlerel.px.JniLib;
import com.lanlerel.px.PXService;

public class AdProviderLeadbolt extends PXService
{
	/**
	 * Besides gating logging, this flag also wraps the callbacks in onMediaFinished.
	 */
	private static final boolean m_DEBUG = true; // Toggle debug logs
	private static final String TAG = "AdProviderLeadbolt";

	public AdProviderLeadbolt(String iAPIKey)
	{
		m_APIKey = iAPIKey;
		
		m_Listener = new Listener();
	}
	
	@Override
	public String getServiceName()
	{
		return "Leadbolt";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// When the activity is recreated with saved state, the session, listener and caching are
		// not set up again.
		if(savedInstanceState == null)
		{
			AppTracker.setModuleListener(m_Listener);
			AppTracker.startSession(m_Activity.getApplicationContext(), m_APIKey, AppTracker.ENABLE_AUTO_CACHE);	
			AppTracker.loadModuleToCache(m_Activity.getApplicationContext(), LOCATION_CODE_VIDEO);
			AppTracker.loadModuleToCache(m_Activity.getApplicationContext(), LOCATION_CODE_INTERSTITIAL);
		}
    	
	}
	
	/**
	 * These location strings are used both for caching and for the readiness checks.
	 */
	private static final String LOCATION_CODE_INTERSTITIAL = "inapp";
	private static final String LOCATION_CODE_VIDEO = "video";
	
	protected String m_APIKey;
	Listener m_Listener;

	/**
	 * Does nothing; all setup happens in onCreate.
	 */
	public void OnStartUp(boolean iUseOfferWall)
	{

	}
	
	public void ShowOfferWall(int index, int callbackId)
	{
		// No offer wall is provided here, so the request fails at once with -1.
		JniLib.onRequestCompleted(callbackId, -1, null);
	}
	
	public boolean IsInterstitialAdAvailable()
	{
		return AppTracker.isAdReady(LOCATION_CODE_INTERSTITIAL);
	}
	
	public void ShowInterstitialAd(int p_CallbackID)
	{
		if(IsInterstitialAdAvailable())
		{
			m_Listener.SetCallbackID(p_CallbackID);
			
			// The result arrives later through the Listener, which answers the ID stored just
			// above.
			AppTracker.loadModule(m_Activity.getApplicationContext(), LOCATION_CODE_INTERSTITIAL);	
		}
		else
		{
			JniLib.onRequestCompleted(p_CallbackID, -1, null);
		}
	}
	
	public boolean IsRewardedAdAvailable()
	{
		return AppTracker.isAdReady(LOCATION_CODE_VIDEO);
	}
	
	public void ShowRewardedAd(int p_CallbackID)
	{
		if(IsRewardedAdAvailable())
		{
			m_Listener.SetCallbackID(p_CallbackID);
			
			AppTracker.loadModule(m_Activity.getApplicationContext(), LOCATION_CODE_VIDEO);	
		}
		else
		{
			JniLib.onRequestCompleted(p_CallbackID, -1, null);
		}
	}

	protected class Listener implements AppModuleListener	
	{	
		Listener() {}	
		
		/**
		 * -1 means no request is pending, and any event that arrives then is dropped.
		 */
		protected int m_CallbackID = -1;
		
		public void SetCallbackID(int iCallbackID)
		{
			m_CallbackID = iCallbackID;
		}
		
		/**
		 * For example, with ID 7 pending, a finished video sends 0 to 7 and resets the ID to -1,
		 * so the close that follows sends nothing.
		 */
		protected void DoCallback(int iError)
		{			
			if(m_CallbackID != -1)
				JniLib.onRequestCompleted(m_CallbackID, iError, null);
			
			m_CallbackID = -1;
		}

		@Override		
		public void onModuleLoaded(String location)
		{		
			if(m_DEBUG)			
			{				
				Log.i(TAG, "Ad loaded successfully - "+location);			
			}		
		}	

		@Override		
		public void onModuleFailed(String location, String error, boolean isCache)
		{		
			if(m_DEBUG)			
			{				
				if (isCache) Log.i(TAG, "Ad failed to cache - " + location + " error: " + error);
				else Log.i(TAG, "Ad failed to display - "+ location + " error: " + error);
			}
			// Cache failures land here too; only a failed display answers the pending request.
			if (!isCache)
				DoCallback(-1);
		}

		@Override		
		public void onModuleClosed(String location)		
		{			
			if(m_DEBUG)			
			{				
				Log.i(TAG, "Ad closed by user - "+location);			
			}		
			// An interstitial close reports -2; for a video, this only reaches the game if
			// onMediaFinished has not already answered.
			DoCallback(-2);
		}

		@Override		
		public void onModuleClicked(String location)
		{			
			if(m_DEBUG)			
			{				
				Log.i(TAG, "Ad clicked by user - "+location);			
			}		
		}

		@Override		
		public void onModuleCached(String location)		
		{			
			if(m_DEBUG)			
			{				
				Log.i(TAG, "Ad cached successfully - "+location);			
			}		
		}

		@Override		
		public void onMediaFinished(boolean viewCompleted)		
		{			
			// The callbacks sit inside the m_DEBUG block; m_DEBUG is true, so they run, and with
			// it false a video would be answered only by the close with -2.
			if(m_DEBUG)			
			{				
				if (viewCompleted) {					
					Log.i(TAG, "User finished watching rewarded video");					
					DoCallback(0);				
				} else {					
					Log.i(TAG, "User skipped watching rewarded video");					
					DoCallback(-3);
				}			
			}
		}
	}
}
