/*
 * Connects AdColony video ads to the native game and reports each show request through
 * JniLib.onRequestCompleted, with 0 for success and -1 for failure. OnStartUp configures the SDK
 * on the UI thread and registers this object as the availability and reward listener. Each show
 * call stores one callback ID and builds an ad for the stored zone, with this object as its
 * listener. Only one callback ID is held, so a second show before the first is answered replaces
 * it.
 */
package com.lanlerel.ZenPinball;

import android.os.Bundle;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.lanlerel.px.JniLib;
import com.lanlerel.px.PXService;

public class AdProviderAdColony extends PXService implements AdColonyAdAvailabilityListener, AdColonyAdListener, AdColonyV4VCListener
{
	@Override
	public String getServiceName()
	{
		return "AdColony";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

	}
	
	@Override
	public void onPause()
	{
		AdColony.pause();
	}
	
	@Override
	public void onResume()
	{
		AdColony.resume(m_Activity);
	}
	
	/**
	 * A single flag for both zones, so whichever zone last reported a change decides what both
	 * availability methods return.
	 */
	private boolean m_AdAvailable;
	private int m_CallbackID;
	private String m_AppID;
	private String m_ZoneID;
	private String m_RewardedZoneID;
	
	public void OnStartUp(final String p_AppID, final String p_ZoneID, final String p_RewardedZoneID)
	{
		// The IDs are stored inside the posted runnable, so the show methods need this runnable to
		// have run before they read m_ZoneID or m_RewardedZoneID.
		m_Activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				m_AppID = p_AppID;
				m_ZoneID = p_ZoneID;
				m_RewardedZoneID = p_RewardedZoneID;
				
				try
				{
					// The JniLib.amazon flag picks which client-options string is passed to
					// configure.
					String versionAndStore = (JniLib.amazon)?"version:1.0,store:amazon":"version:1.1,store:google";
					
					AdColony.configure( m_Activity, versionAndStore, m_AppID, m_ZoneID, m_RewardedZoneID );
				}
				catch(Exception e)
				{
					
				}
				
				// Listeners are registered even when configure threw, because its exception is
				// swallowed above.
				AdColony.addAdAvailabilityListener(AdProviderAdColony.this);
				
				AdColony.addV4VCListener(AdProviderAdColony.this);				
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
	
	public void ShowInterstitialAd(int p_CallbackID)
	{
		m_CallbackID = p_CallbackID;
		AdColonyVideoAd ad=new AdColonyVideoAd(m_ZoneID);
		ad.withListener(this);
		ad.show();
	}
	
	public boolean IsRewardedAdAvailable()
	{
		return m_AdAvailable;
	}
	
	public void ShowRewardedAd(int p_CallbackID)
	{
		m_CallbackID = p_CallbackID;
		AdColonyV4VCAd ad=new AdColonyV4VCAd(m_RewardedZoneID);
		ad.withListener(this);
		ad.show();
	}

	@Override
	public void onAdColonyAdAvailabilityChange(boolean available, String zoneId)
	{
		m_AdAvailable = available;
	}

	@Override
	public void onAdColonyAdStarted(AdColonyAd adUnit) {}

	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd adUnit)
	{
		// A shown rewarded video is answered once, by onAdColonyV4VCReward.
		if( adUnit instanceof AdColonyV4VCAd && adUnit.shown() )
			return;
		//if ad was successful
		if( adUnit.shown() )
			JniLib.onRequestCompleted(m_CallbackID, 0, null);
		else
			JniLib.onRequestCompleted(m_CallbackID, -1, null);			
	}

	@Override
	public void onAdColonyV4VCReward(AdColonyV4VCReward reward)
	{
		//if ad was successful
		if( reward.success() )
			JniLib.onRequestCompleted(m_CallbackID, 0, null);
		else
			JniLib.onRequestCompleted(m_CallbackID, -1, null);		
	}
}
