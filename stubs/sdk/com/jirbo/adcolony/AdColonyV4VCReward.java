// Stand-in for the AdColony SDK 2.x V4VC reward: success() tells whether it was earned.
package com.jirbo.adcolony;

public class AdColonyV4VCReward
{
	private final boolean m_Success;

	AdColonyV4VCReward(boolean success)
	{
		m_Success = success;
	}

	public boolean success()
	{
		return m_Success;
	}
}
