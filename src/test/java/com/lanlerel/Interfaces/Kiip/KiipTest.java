/*
 * Robolectric tests of saving reward moments: setUp launches and reports startup finished, which
 * places the reward fragment, and answers() keeps every onRequestCompleted call in order.
 */
package com.lanlerel.Interfaces.Kiip;

import static org.junit.Assert.assertEquals;

import com.lanlerel.host.Device;
import com.lanlerel.host.Engine;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KiipTest
{
	/**
	 * This is the tail of the first answer that each successful save gives before the reward
	 * itself: a placeholder moment with quantity 0 and return value 2.
	 */
	private static final String WILL_SHOW = ", 0, KiipReward{mMomentID=\"IRRELEVANT\", mQuantity=0, mReturnValue=2})";

	@Before
	public void setUp() throws Exception
	{
		Device.launch();
		Device.run("JniLib.OnStartupFinished");
	}

	@After
	public void tearDown()
	{
		// System properties outlive the test, so the failure switch is cleared to keep it from
		// reaching the next test.
		System.clearProperty("stub.kiip.fail");
	}

	private static List<String> answers()
	{
		return Engine.calls.stream().filter(c -> c.startsWith("onRequestCompleted(")).collect(Collectors.toList());
	}

	@Test
	public void savedMomentShowsPoptartThenReportsReward() throws Exception
	{
		assertEquals(1, Device.activity().getFragmentManager().getFragments().stream().filter(f -> "kiip_fragment_tag".equals(f.getTag())).count());
		// Without a quantity the moment is saved with quantity 1, which the toast shows; the
		// string "3" on the next line sets quantity 3.
		Device.run("Kiip.KiipSaveMoment \"high_score\" 4");
		assertEquals("Reward: 1 x high_score", ShadowToast.getTextOfLatestToast());
		Device.run("Kiip.KiipSaveMoment \"combo\" \"3\" 5");
		assertEquals(Arrays.asList("onRequestCompleted(4" + WILL_SHOW, "onRequestCompleted(4, 0, KiipReward{mMomentID=\"high_score\", mQuantity=1, mReturnValue=1})",
				"onRequestCompleted(5" + WILL_SHOW, "onRequestCompleted(5, 0, KiipReward{mMomentID=\"combo\", mQuantity=3, mReturnValue=1})"), answers());
	}

	@Test
	public void failedSaveAnswersMinusOne() throws Exception
	{
		System.setProperty("stub.kiip.fail", "true");
		Device.run("Kiip.KiipSaveMoment \"high_score\" 6");
		Device.run("Kiip.KiipSaveMoment \"combo\" \"2\" 7");
		// A failed save answers -1 once, with no placeholder answer before it.
		assertEquals(Arrays.asList("onRequestCompleted(6, -1, null)", "onRequestCompleted(7, -1, null)"), answers());
	}
}
