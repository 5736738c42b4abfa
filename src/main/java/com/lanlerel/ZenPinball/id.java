package com.lanlerel.ZenPinball;

/**
 * The game's Facebook application: its id (the manifest names it too, for the Facebook SDK) and the app
 * access token, "<app id>|<app secret>", for Graph calls made as the app, such as its achievements. The
 * client holds no secret: the token is the "facebook.app.token" setting, null where none is given.
 */
public class id
{
	public static final String app_id = "ALIENPINBALL_FB_APP_ID";
	public static final String FACEBOOK_ACCESS_TOKEN = System.getProperty("facebook.app.token");
}
