/*
 * Drives Google Mobile Ads interstitial and rewarded video ads for the native game. OnStartUp, on
 * the UI thread, creates both ads, attaches their listeners and starts the first load of each.
 * Each show call, also on the UI thread, stores the callback ID and shows the ad if it is loaded,
 * or reports -1 at once. The listeners report through JniLib.onRequestCompleted using the shared
 * m_CallbackID, reload each ad after it closes so the next show can find it loaded, and reset the
 * ID to -1. Load callbacks set the availability flags, and each show call clears them.
 */
package com.lanlerel.ZenPinball;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.lanlerel.px.JniLib;
import com.lanlerel.px.PXService;

public class AdProviderAdMob extends PXService
{
	@Override
	public String getServiceName()
	{
		return "AdMob";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		//Check if AsyncTask is available
		try
		{
			// This only forces the AsyncTask class to load; a failure is logged and startup
			// continues.
			Class.forName("android.os.AsyncTask");
		}
		catch(Throwable e)
		{
			Log.d("AdMob","AsyncTask failed to load");
		}
	}
	
	@Override
	public void onPause()
	{

	}
	
	@Override
	public void onResume()
	{

	}
	
	private InterstitialAd m_InterstitialAd;
	private RewardedVideoAd m_RewardedAd;
	private String m_AppID;
	private String m_RewardedUnitID;
	private boolean m_AdAvailable;
	private boolean m_RewardedAdAvailable;
	/**
	 * Set by onRewarded during a rewarded video, then read and cleared when that video closes.
	 */
	private boolean m_Rewarded;
	/**
	 * -1 until a show call and again once its ad closes, so a failed load that no show waits for
	 * reports to ID -1.
	 */
	private int m_CallbackID = -1;
	
	public void OnStartUp(final String p_AppID, final String p_RewardedUnitID)
	{
		m_Activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Any Throwable during setup is logged and swallowed, which leaves the remaining
				// setup steps undone.
				try
				{
					m_AppID = p_AppID;
					m_RewardedUnitID = p_RewardedUnitID;
	
					m_RewardedAd = MobileAds.getRewardedVideoAdInstance(m_Activity);
					m_RewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener()
					{
						@Override
						public void onRewardedVideoStarted() {}
						
						@Override
						public void onRewardedVideoAdOpened() {}
						
						@Override
						public void onRewardedVideoAdLoaded()
						{
							m_RewardedAdAvailable=true;
						}
						
						@Override
						public void onRewardedVideoAdLeftApplication()
						{
							 // Leaving the app reports 0 to the current ID, and the later close
							 // reports to that same ID again.
							 JniLib.onRequestCompleted(m_CallbackID, 0, null);
						}
						
						@Override
						public void onRewardedVideoAdFailedToLoad(int errorCode)
						{
							m_RewardedAdAvailable=false;
							// This also fires for the reload started on close, and at that point
							// m_CallbackID is -1 unless a new show has set it.
							JniLib.onRequestCompleted(m_CallbackID, -1, null);
						}
						
						@Override
						public void onRewardedVideoAdClosed()
						{
							// The next video is requested right after the close, so that a later
							// show can find it loaded.
							AdRequest adRequest = new AdRequest.Builder().build();
							m_RewardedAd.loadAd(m_RewardedUnitID, adRequest);
							// Only a video watched to its reward succeeds.
							JniLib.onRequestCompleted(m_CallbackID, m_Rewarded?0:-1, null);
							m_Rewarded = false;
							m_CallbackID = -1;
						}
						
						@Override
						public void onRewarded(RewardItem reward){ m_Rewarded = true; }					
					
					});
					
					
					AdRequest adRequest1 = new AdRequest.Builder().build();
					m_RewardedAd.loadAd(m_RewardedUnitID, adRequest1);
					
					m_InterstitialAd = new InterstitialAd(m_Activity);
					// The unit ID comes from m_AppID, which is the first argument given to
					// OnStartUp.
					m_InterstitialAd.setAdUnitId(m_AppID);
					m_InterstitialAd.setAdListener(new AdListener()
					{
						 @Override
						 public void onAdLoaded()
						 {
							 m_AdAvailable = true;	 
						 }

						 @Override
						 public void onAdFailedToLoad(int errorCode)
						 {
							 m_AdAvailable = false;
							 JniLib.onRequestCompleted(m_CallbackID, -1, null);
						 }

						 @Override
						 public void onAdOpened() {}

						 @Override
						 public void onAdLeftApplication()
						 {
							 JniLib.onRequestCompleted(m_CallbackID, 0, null);
						 }
			
						 @Override
						 public void onAdClosed()
						 {
						 	AdRequest adRequest = new AdRequest.Builder().build();
						 	m_InterstitialAd.loadAd(adRequest);
						 	// An interstitial close always reports 0, because no reward is
						 	// involved.
						 	JniLib.onRequestCompleted(m_CallbackID, 0, null);
						 	m_CallbackID = -1;
						 }
					});
										
					AdRequest adRequest	= new AdRequest.Builder().build();
					// m_AdAvailable turns true only once onAdLoaded fires for this load.
					m_InterstitialAd.loadAd(adRequest);
				}
				catch(Throwable e)
				{
					//couldn't initialize
					Log.i("AdMob", e.toString());
				}
			}
		});


	}
	
	public void ShowOfferWall(int index, int callbackId)
	{

	}
	
	public boolean IsInterstitialAdAvailable()
	{
		return m_AdAvailable;
	}
	
	public void ShowInterstitialAd(final int p_CallbackID)
	{
		m_Activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				m_CallbackID = p_CallbackID;
				// If the ad is not loaded, the request is answered with -1 immediately and no
				// listener callback follows.
				if(m_InterstitialAd.isLoaded())
			   		m_InterstitialAd.show();
				else
					JniLib.onRequestCompleted(m_CallbackID, -1, null);
				// The flag is cleared whether or not the ad showed, so IsInterstitialAdAvailable
				// returns false until onAdLoaded fires for the reload.
				m_AdAvailable = false;
			}
		});

	}
	
	public boolean IsRewardedAdAvailable()
	{
		return m_RewardedAdAvailable;
	}
	
	public void ShowRewardedAd(final int p_CallbackID)
	{
		m_Activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				m_CallbackID = p_CallbackID;

				if ( m_RewardedAd.isLoaded() )
				{
					m_RewardedAd.show();
				}				
				else
					JniLib.onRequestCompleted(m_CallbackID, -1, null);
				
				// The flag is cleared whether or not the ad showed, so IsRewardedAdAvailable
				// returns false until onRewardedVideoAdLoaded fires again.
				m_RewardedAdAvailable = false;
			}
		});

	}
}
