/*
 * Robolectric tests that purchase and ad-start events reach the attribution stub as tracked events
 * with mapped keys, and that the launch's deep link answers the deep-link queries.
 */
package com.lanlerel.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanlerel.host.Device;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerTest
{
	@Before
	public void setUp() throws Exception
	{
		Device.launch();
	}

	@Test
	public void purchaseAndAdStartedEventsAreTracked() throws Exception
	{
		Device.run("AppsFlyer.SendPurchaseEvent \"sku.mars\" 1.99 \"USD\" 2 \"table\"");
		Device.run("AppsFlyer.SendAdStartedEvent \"AdColony\"");
		List<String> tracked = ShadowLog.getLogsForTag("AppsFlyerLib").stream().map(l -> l.msg).filter(m -> m.startsWith("trackEvent")).collect(Collectors.toList());
		assertEquals(2, tracked.size());
		// The purchase arguments map to content id, revenue, currency, quantity and content type;
		// on the next line the ad network's name becomes the content id of a content-view event.
		assertTrue(tracked.get(0).endsWith(" af_purchase {af_currency=USD, af_revenue=1.99, af_content_id=sku.mars, af_quantity=2, af_content_type=table}"));
		assertTrue(tracked.get(1).endsWith(" af_content_view {af_content_id=AdColony}"));
	}

	@Test
	public void deepLinkOfTheLaunchAnswersDeeplinkQueries() throws Exception
	{
		assertEquals(false, Device.run("AppsFlyer.isDeeplinkDataSet"));
		Device.run("!launch myapp://open?id=5");
		assertEquals(true, Device.run("AppsFlyer.isDeeplinkDataSet"));
		// Only the launch link's id value, 5, matches; 7 does not.
		assertEquals(true, Device.run("AppsFlyer.hasDeeplinkData \"5\""));
		assertEquals(false, Device.run("AppsFlyer.hasDeeplinkData \"7\""));
	}
}
