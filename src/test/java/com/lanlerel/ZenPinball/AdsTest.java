/*
 * Robolectric tests of the ad providers and of the in-house video and page ads: each provider is
 * started through Device, asked whether ads are ready and told to show them, and the answers come
 * from the recorded onRequestCompleted calls; system properties make a provider's stub fail to
 * load or skip videos.
 */
package com.lanlerel.ZenPinball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.apptracker.android.track.AppTracker;
import com.lanlerel.host.Device;
import com.lanlerel.host.Engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
	/**
	 * One start command per provider, in the order in which the skip test uses their indexes 0 to
	 * 4 as callback ids.
	 */
	private static final String[] STARTS = { "AdColony.OnStartUp \"app\" \"zone\" \"rewarded\"", "AdMob.OnStartUp \"unit\" \"rewarded\"",
			"Chartboost.OnStartUp \"app\" \"signature\"", "Leadbolt.OnStartUp false", "UnityAds.OnStartUp \"game\" \"zone\" \"rewarded\"" };

	@Before
	public void setUp()
	{
		// The stub switches are cleared first, so the launch starts with neither failure nor skip
		// set.
		tearDown();
		Device.launch();
	}

	@After
	public void tearDown()
	{
		System.clearProperty("stub.ads.fail");
		System.clearProperty("stub.ads.skip");
	}

	private static List<String> answers()
	{
		// Strips the 19-character "onRequestCompleted(" prefix and the closing parenthesis, so
		// "onRequestCompleted(1, 0, null)" becomes "1, 0, null".
		return Engine.calls.stream().filter(c -> c.startsWith("onRequestCompleted(")).map(c -> c.substring(19, c.length() - 1)).collect(Collectors.toList());
	}

	private static View screen()
	{
		// Returns the first child of the content frame, which is the view that fills the screen.
		return ((ViewGroup) Device.activity().findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Starts the provider, finds both ads ready and shows them, then asks for the offer wall. */
	private static void showsBothAds(String start, String... offerWall) throws Exception
	{
		// The provider's name is the text before the first dot, so STARTS[1] gives "AdMob".
		String name = start.substring(0, start.indexOf('.'));
		Device.run(start);
		assertEquals(true, Device.run(name + ".IsInterstitialAdAvailable"));
		assertEquals(true, Device.run(name + ".IsRewardedAdAvailable"));
		Device.run(name + ".ShowInterstitialAd 1");
		Device.run(name + ".ShowRewardedAd 2");
		Device.run(name + ".ShowOfferWall 0 3");
		// Interstitial and rewarded both answer 0; an offer-wall answer is expected only when the
		// test passes one.
		List<String> expected = new ArrayList<String>(Arrays.asList("1, 0, null", "2, 0, null"));
		expected.addAll(Arrays.asList(offerWall));
		assertEquals(expected, answers());
	}

	@Test
	public void adColonyShowsAds() throws Exception
	{
		showsBothAds(STARTS[0]);
	}

	@Test
	public void adMobShowsAds() throws Exception
	{
		showsBothAds(STARTS[1]);
	}

	@Test
	public void chartboostShowsAds() throws Exception
	{
		// This provider answers the offer-wall request with -1.
		showsBothAds(STARTS[2], "3, -1, null");
	}

	@Test
	public void leadboltShowsAds() throws Exception
	{
		showsBothAds(STARTS[3], "3, -1, null");
	}

	@Test
	public void unityAdsShowsAds() throws Exception
	{
		showsBothAds(STARTS[4]);
	}

	@Test
	public void withNoAdLoadedNoneIsAvailableAndEveryShowAnswersMinusOne() throws Exception
	{
		System.setProperty("stub.ads.fail", "AdColony,AdMob,Chartboost,Leadbolt,UnityAds");
		// The activity is launched again so that all five providers start with the failure switch
		// set.
		Device.launch();
		for (String start : STARTS)
		{
			String name = start.substring(0, start.indexOf('.'));
			Device.run(start);
			// Each provider's answers are checked alone, so calls from earlier providers and from
			// its own start are cleared.
			Engine.calls.clear();
			assertEquals(name, false, Device.run(name + ".IsInterstitialAdAvailable"));
			assertEquals(name, false, Device.run(name + ".IsRewardedAdAvailable"));
			Device.run(name + ".ShowInterstitialAd 1");
			Device.run(name + ".ShowRewardedAd 2");
			assertEquals(name, Arrays.asList("1, -1, null", "2, -1, null"), answers());
		}
	}

	@Test
	public void skippedRewardedVideosAreNotRewarded() throws Exception
	{
		System.setProperty("stub.ads.skip", "AdColony,AdMob,Chartboost,Leadbolt,UnityAds");
		for (int i = 0; i < STARTS.length; i++)
		{
			Device.run(STARTS[i]);
			Device.run(STARTS[i].substring(0, STARTS[i].indexOf('.')) + ".ShowRewardedAd " + i);
		}
		// A skipped rewarded video answers -1 for every provider except the fourth, which answers
		// -3.
		assertEquals(Arrays.asList("0, -1, null", "1, -1, null", "2, -1, null", "3, -3, null", "4, -1, null"), answers());
	}

	@Test
	public void zenVideoAndPageTakeTheScreenUntilTheyEnd() throws Exception
	{
		Device.run("ZenAd.ShowVideo \"http://ads.example.com/ad.mp4\" 1");
		// The video plays in a layout that replaces the game view, with a dialog shown over it;
		// finishing the video brings the GL view back.
		assertTrue(screen() instanceof RelativeLayout);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Device.run("!zen-video finish");
		assertTrue(screen() instanceof GLSurfaceView);
		Device.run("ZenAd.ShowHtml \"http://ads.example.com/offer.html?x=1\" 2");
		// The page URL gets a system parameter, joined with "&" because the URL already has a
		// query.
		assertEquals("http://ads.example.com/offer.html?x=1&system=android", shadowOf((WebView) screen()).getLastLoadedUrl());
		Device.run("!zen-result \"coins=5\"");
		assertTrue(screen() instanceof GLSurfaceView);
		assertEquals(Arrays.asList("1, 0, null", "2, 0, \"coins=5\""), answers());
	}

	@Test
	public void zenFailedVideoAndSecondPageAnswerMinusOne() throws Exception
	{
		Device.run("ZenAd.ShowVideo \"http://ads.example.com/ad.mp4\" 1");
		Device.run("!zen-video fail");
		// A failed video closes the dialog and answers -1.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(screen() instanceof GLSurfaceView);
		Device.run("ZenAd.ShowHtml \"http://ads.example.com/offer.html\" 2");
		Device.run("ZenAd.ShowHtml \"http://ads.example.com/other.html\" 3");
		// A second page asked for while one is showing answers -1 at once and does not replace it;
		// a URL without a query gets the parameter after "?".
		assertEquals("http://ads.example.com/offer.html?system=android", shadowOf((WebView) screen()).getLastLoadedUrl());
		Device.run("!zen-result \"\"");
		Device.run("ZenAd.ShowHtml \"http://ads.example.com/gone.html\" 4");
		WebView page = (WebView) screen();
		// A load error on the page closes it and answers -1; settle runs before the screen is
		// checked.
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "host not found", "http://ads.example.com/gone.html?system=android");
		Device.settle();
		assertTrue(screen() instanceof GLSurfaceView);
		assertEquals(Arrays.asList("1, -1, null", "3, -1, null", "2, 0, \"\"", "4, -1, null"), answers());
	}

	/** A failed background cache of the other ad leaves the shown video's answer to the video. */
	@Test
	public void leadboltCacheFailureLeavesTheShownVideoAlone() throws Exception
	{
		Device.run(STARTS[3]);
		System.setProperty("stub.ads.fail", "Leadbolt");
		// With the switch now set, caching the other ad fails in the background, yet the rewarded
		// video shown next still answers 0, and only once.
		AppTracker.loadModuleToCache(Device.activity(), "inapp");
		((AdProviderLeadbolt) Device.activity().getService("Leadbolt")).ShowRewardedAd(7);
		Device.settle();
		assertEquals(Arrays.asList("7, 0, null"), answers());
	}
}
