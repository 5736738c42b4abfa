/*
 * Drives Chartboost interstitials and rewarded videos for the native game. The constructor stores
 * the app ID and signature and creates the delegate. onCreate starts the SDK with those values and
 * registers the delegate, and the other lifecycle methods forward to Chartboost with the activity.
 * OnStartUp marks the provider initialized and asks for ads to be cached. Each show call answers
 * -1 at once when the provider is uninitialized or nothing is cached; otherwise it hands the
 * callback ID to the delegate, shows the ad, and requests the next one.
 */
package com.lanlerel.ZenPinball;

import android.os.Bundle;
import android.util.Log;

import com.chartboost.sdk.CBLocation;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;
import com.lanlerel.px.JniLib;
import com.lanlerel.px.PXService;

public class AdProviderChartboost extends PXService 
{
	private boolean m_Initialized;
	private String m_AppID;
	private String m_AppSignature;
	private String TAG = "CHARTBOOST";
	
	/**
	 * Registered with Chartboost in onCreate; the show methods give it each callback ID before
	 * showing.
	 */
	AdDelegateChartboost m_AdDelegateChartboost;
	
	/**
	 * The provider starts uninitialized, so the availability and show methods stay inert until
	 * OnStartUp runs.
	 */
	public AdProviderChartboost(String p_AppID, String p_AppSignature)
	{
		m_AppID = p_AppID;
		m_AppSignature = p_AppSignature;
		
		m_AdDelegateChartboost = new AdDelegateChartboost();
		
		m_Initialized = false;
	}
	
	public AdDelegateChartboost getDelegate()
	{
		return m_AdDelegateChartboost;
	}
	
	@Override
	public String getServiceName()
	{
		return "Chartboost";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        Chartboost.startWithAppId(m_Activity,  m_AppID, m_AppSignature);
        // Logging is set to the most verbose level.
        Chartboost.setLoggingLevel( CBLogging.Level.ALL );
        Chartboost.setDelegate(m_AdDelegateChartboost);
        
        Chartboost.onCreate(m_Activity);
		
	}
	
	@Override
	public void onStart()
	{
		Chartboost.onStart(m_Activity);
	}
	
	@Override
	public void onStop()
	{
		Chartboost.onStop(m_Activity);
	}
	
	@Override
	public void onPause()
	{
		Chartboost.onPause(m_Activity);
	}
	
	@Override
	public void onResume()
	{
		Chartboost.onResume(m_Activity);

	}
	
	public void SwitchToZone(String p_ZoneID)
	{
		
	}
	
	/**
	 * The parameters are unused; the SDK was already started in onCreate with the values given to
	 * the constructor.
	 */
	public void OnStartUp(String p_AppID, String p_AppSignature)
	{
		// The flag is set before caching is requested, so it stays true even if a cache call
		// throws.
		m_Initialized = true;
		Log.w(TAG, "Startup");
       try
       {
	    	//Specify that we do not need to explicitly cache interstitials first  
			Chartboost.setAutoCacheAds(true);
			//Cache the ads via Chartboost servers
			Chartboost.cacheInterstitial(CBLocation.LOCATION_DEFAULT);
			Chartboost.cacheRewardedVideo(CBLocation.LOCATION_DEFAULT);
			Chartboost.cacheMoreApps(CBLocation.LOCATION_DEFAULT);                       
       }
       catch(Exception exc)
       {  
    	   Log.w(TAG, exc.getMessage());
       }   
	}
	
	public void ShowOfferWall(int index, int callbackId)
	{
		// No offer wall is provided here, so the request fails at once with -1.
		JniLib.onRequestCompleted(callbackId, -1, null);
	}
	
	public boolean IsInterstitialAdAvailable()
	{
		// Before OnStartUp this returns false without asking the SDK.
		return (m_Initialized)?Chartboost.hasInterstitial(CBLocation.LOCATION_DEFAULT):false;
	}
	
	public void ShowInterstitialAd(int p_CallbackID)
	{
    	if ( m_Initialized == false || Chartboost.hasInterstitial(CBLocation.LOCATION_DEFAULT) == false)
    	{
    	    //There is no cached interstitial, just call back
    		JniLib.onRequestCompleted(p_CallbackID, -1, null);
    		return;
    	}
		
	    m_AdDelegateChartboost.SetCallBackID(p_CallbackID);
        
	    //Display Interstitial for the default location
	    Chartboost.showInterstitial(CBLocation.LOCATION_DEFAULT); 
	    // Asks for the next interstitial right after showing this one.
	    Chartboost.cacheInterstitial(CBLocation.LOCATION_DEFAULT);
	}
	
	public boolean IsRewardedAdAvailable()
	{
		// Before OnStartUp this returns false without asking the SDK.
		return (m_Initialized)?Chartboost.hasRewardedVideo(CBLocation.LOCATION_DEFAULT):false;
	}
	
	public void ShowRewardedAd(int p_CallbackID)
	{
    	if ( m_Initialized == false || Chartboost.hasRewardedVideo(CBLocation.LOCATION_DEFAULT) == false)
    	{
    	    //There is no cached rewarded video, just call back
    		JniLib.onRequestCompleted(p_CallbackID, -1, null);
    		return;
    	}
		
	    m_AdDelegateChartboost.SetCallBackID(p_CallbackID);
        
	    //Display rewarded video for the default location
	    Chartboost.showRewardedVideo(CBLocation.LOCATION_DEFAULT); 
	    // Asks for the next rewarded video right after showing this one.
	    Chartboost.cacheRewardedVideo(CBLocation.LOCATION_DEFAULT);
	}
}
