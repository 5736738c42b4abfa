/*
 * Robolectric tests of the license check: CHECK is the command for the game's package, followed by
 * the nonce and the callback id, and answer builds the expected onRequestCompleted of a check that
 * got no signed response.
 */
package com.lanlerel.Interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanlerel.host.Device;
import com.lanlerel.host.Engine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckTest
{
	private static final String CHECK = "LicenseChecker.verifyGameLicense \"com.lanlerel.alienpinball\" ";

	@Before
	public void setUp() throws Exception
	{
		Device.launch();
	}

	@After
	public void tearDown()
	{
		System.clearProperty("stub.licensing.silent");
	}

	/**
	 * Here the status and m_ErrorCode are equal, and both the signed data and the signature are
	 * null.
	 */
	private static String answer(int callbackID, int error, long nonce)
	{
		return "onRequestCompleted(" + callbackID + ", " + error + ", LicenseRequest{m_CallbackID=" + callbackID + ", m_ErrorCode=" + error + ", m_Nonce=" + nonce
				+ ", m_PackageName=\"com.lanlerel.alienpinball\", m_SignedData=null, m_Signature=null})";
	}

	@Test
	public void refusedCheckThenStorePage() throws Exception
	{
		Device.run(CHECK + "1234 10");
		// A refused license answers -1, while the request keeps the service's code 1 and signed
		// data joining code, nonce and package with "|".
		assertEquals("onRequestCompleted(10, -1, LicenseRequest{m_CallbackID=10, m_ErrorCode=1, m_Nonce=1234, m_PackageName=\"com.lanlerel.alienpinball\", "
				+ "m_SignedData=\"1|1234|com.lanlerel.alienpinball\", m_Signature=\"\"})", Engine.last("onRequestCompleted"));
		Device.run("LicenseChecker.followLastLicensingUrl");
		Intent opened = shadowOf(Device.activity()).getNextStartedActivity();
		// Following the last licensing link opens the game's store page in the store app's
		// package.
		assertEquals("https://play.google.com/store/apps/details?id=com.lanlerel.alienpinball com.android.vending", opened.getDataString() + " " + opened.getPackage());
	}

	@Test
	public void noLicensingServiceAnswersAtOnce() throws Exception
	{
		Device.run("!licensing off");
		Device.run(CHECK + "5 11");
		assertEquals(answer(11, -1, 5), Engine.last("onRequestCompleted"));
	}

	@Test
	public void silentServiceTimesOutAfterTenSeconds() throws Exception
	{
		Device.run("!set stub.licensing.silent true");
		Device.run(CHECK + "6 12");
		// The silent service has answered nothing after 9 seconds; one more second reaches the
		// 10-second timeout, which answers -3.
		Device.run("!sleep 9");
		assertNull(Engine.last("onRequestCompleted"));
		Device.run("!sleep 1");
		assertEquals(answer(12, -3, 6), Engine.last("onRequestCompleted"));
	}
}
