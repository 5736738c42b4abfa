// Stand-in for the AdColony SDK 2.x interstitial video ad of a zone.
package com.jirbo.adcolony;

public class AdColonyVideoAd extends AdColonyAd
{
	public AdColonyVideoAd(String zone)
	{
		super(zone);
	}

	public AdColonyVideoAd withListener(AdColonyAdListener listener)
	{
		m_Listener = listener;
		return this;
	}
}
