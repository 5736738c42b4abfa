// Stand-in for the AdColony SDK 2.x ad: show plays the zone's loaded ad (skipped when stub.ads.skip
// lists AdColony) and tells the listener the attempt finished; with no ad loaded, shown() stays false.
package com.jirbo.adcolony;

public abstract class AdColonyAd
{
	final String m_Zone;
	AdColonyAdListener m_Listener;
	boolean m_Shown;

	AdColonyAd(String zone)
	{
		m_Zone = zone;
	}

	public boolean shown()
	{
		return m_Shown;
	}

	public void show()
	{
		final boolean ready = Boolean.TRUE.equals(AdColony.s_Ready.put(m_Zone, false));
		AdColony.post(() ->
		{
			if (ready)
			{
				AdColony.setReady(m_Zone, false);
				m_Shown = true;
				played(!AdColony.stubbed("stub.ads.skip"));
			}
			m_Listener.onAdColonyAdAttemptFinished(this);
			if (ready)
				AdColony.load(m_Zone);
		});
	}

	void played(boolean watched) {}
}
