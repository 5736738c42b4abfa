/*
 * Robolectric tests that drive the analytics interface through Device command lines and check what
 * its stub and wrapper write to the log: which event form is recorded, the status printed for
 * each, and how the session follows the activity's stop and restart.
 */
package com.lanlerel.Interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanlerel.host.Device;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FlurryTest
{
	@Before
	public void setUp() throws Exception
	{
		Device.launch();
	}

	/**
	 * Returns the messages logged under tag that begin with start; an empty start returns every
	 * message of the tag.
	 */
	private static List<String> log(String tag, String start)
	{
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).filter(m -> m.startsWith(start)).collect(Collectors.toList());
	}

	@Test
	public void sendEventRecordsEachFormAndPrintsItsStatus() throws Exception
	{
		Device.run("Flurry.SendEvent \"plain\" null");
		// timed{} is a timed event with an empty parameter map, which the log shows as null
		// parameters, the same as the plain form.
		Device.run("Flurry.SendEvent \"empty\" timed{}");
		Device.run("Flurry.SendEvent \"params\" {\"table\":\"mars\"}");
		Device.run("Flurry.SendEvent \"timed\" timed{\"table\":\"mars\"}");
		assertEquals(Arrays.asList("logEvent plain null timed=false: kFlurryEventRecorded", "logEvent empty null timed=true: kFlurryEventRecorded",
				"logEvent params {table=mars} timed=false: kFlurryEventRecorded", "logEvent timed {table=mars} timed=true: kFlurryEventRecorded"),
				log("FlurryAgent", "logEvent"));
		assertEquals(4, log("Flurry", "FlurryEventRecordStatus( kFlurryEventRecorded )").size());
	}

	@Test
	public void sessionEndsOnStopAndStartsAgainOnRestart() throws Exception
	{
		Device.run("!stop");
		Device.run("Flurry.SendEvent \"stopped\" null");
		Device.run("!restart");
		Device.run("Flurry.SendEvent \"again\" null");
		String all = String.join("\n", log("FlurryAgent", ""));
		// (?s) lets .* run over earlier lines and \d+ accepts any session number; the stopped
		// session lists no events, and an event sent while stopped fails until the restart opens a
		// new session.
		assertTrue(all, all.matches("(?s).*session \\d+ ended, events \\[\\]\nlogEvent stopped null timed=false: kFlurryEventFailed\n"
				+ "session \\d+ started\nlogEvent again null timed=false: kFlurryEventRecorded"));
		assertEquals(1, log("Flurry", "FlurryEventRecordStatus( kFlurryEventFailed )").size());
	}
}
