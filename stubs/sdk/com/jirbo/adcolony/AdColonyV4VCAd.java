// Stand-in for the AdColony SDK 2.x rewarded (V4VC) video ad: after it played, the V4VC listeners
// hear a reward that succeeds only when the video was watched to the end.
package com.jirbo.adcolony;

import java.util.ArrayList;

public class AdColonyV4VCAd extends AdColonyAd
{
	public AdColonyV4VCAd(String zone)
	{
		super(zone);
	}

	public AdColonyV4VCAd withListener(AdColonyAdListener listener)
	{
		m_Listener = listener;
		return this;
	}

	@Override
	void played(boolean watched)
	{
		for (AdColonyV4VCListener listener : new ArrayList<AdColonyV4VCListener>(AdColony.s_V4VCListeners))
			listener.onAdColonyV4VCReward(new AdColonyV4VCReward(watched));
	}
}
