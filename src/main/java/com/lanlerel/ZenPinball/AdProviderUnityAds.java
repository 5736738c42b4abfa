/*
 * Shows Unity Ads videos from two zones and reports results to the native game. The SDK holds a
 * single current zone, so each availability check or show call first selects the interstitial or
 * rewarded zone, which means a check also changes the zone. Show calls store the callback ID, then
 * show if canShow is true or answer -1 at once. A shown ad is answered only by onVideoCompleted;
 * the other listener methods just print.
 */
package com.lanlerel.ZenPinball;

import android.os.Bundle;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;
import com.lanlerel.px.JniLib;
import com.lanlerel.px.PXService;

public class AdProviderUnityAds extends PXService implements IUnityAdsListener
{
	@Override
	public String getServiceName()
	{
		return "UnityAds";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

	}
	
	@Override
	public void onPause()
	{
		//do nothing
	}
	
	@Override
	public void onResume()
	{
		// Points the SDK at the current activity each time it resumes.
		UnityAds.changeActivity(m_Activity);
	}

	private String m_AppID;
	private String m_ZoneID;
	private String m_RewardedZoneID;
	private int m_CallbackID;
	
	public void OnStartUp(String p_AppID, String p_ZoneID, String p_RewardedZoneID)
	{
		m_AppID = p_AppID;
		m_ZoneID = p_ZoneID;
		m_RewardedZoneID = p_RewardedZoneID;
		
		// Registers this object as the listener that receives onVideoCompleted.
		UnityAds.init(m_Activity, m_AppID, this);
	}
	
	/**
	 * No callback is sent here, so this request is never answered.
	 */
	public void ShowOfferWall(int index, int callbackId)
	{
		//Not available
	}
	
	public boolean IsInterstitialAdAvailable()
	{
		UnityAds.setZone(m_ZoneID);
		return UnityAds.canShow();
	}
	
	public void ShowInterstitialAd(int p_CallbackID)
	{
		UnityAds.setZone(m_ZoneID);
		m_CallbackID = p_CallbackID;
		
		if(UnityAds.canShow())
			UnityAds.show();
		else
			JniLib.onRequestCompleted(m_CallbackID, -1, null);
	}
	
	public boolean IsRewardedAdAvailable()
	{
		UnityAds.setZone(m_RewardedZoneID);
		return UnityAds.canShow();
	}
	
	public void ShowRewardedAd(int p_CallbackID)
	{
		UnityAds.setZone(m_RewardedZoneID);
		m_CallbackID = p_CallbackID;
		
		if(UnityAds.canShow())
			UnityAds.show();
		else
			JniLib.onRequestCompleted(m_CallbackID, -1, null);		
	}

	@Override
	public void onFetchCompleted()
	{
		 System.out.print("onFetchCompleted");
	}

	@Override
	public void onFetchFailed()
	{		
		System.out.print("onFetchFailed");
	}

	@Override
	public void onHide()
	{
		System.out.print("onHide");
	}

	@Override
	public void onShow()
	{
		System.out.print("onShow");
	}

	@Override
	public void onVideoCompleted(String rewardItemKey, boolean p_Skipped)
	{				
		// The skipped flag picks the code: a skipped video gives -1, and a completed one gives 0.
		JniLib.onRequestCompleted(m_CallbackID, p_Skipped?-1:0, null);
	}

	@Override
	public void onVideoStarted()
	{
		System.out.print("onVideoStarted");
	}

}
