/*
 * Base of the online back ends: login state, the signed-in user and a dashboard, with each back
 * end supplying its own UserData.
 */
package com.lanlerel.Interfaces;

import com.lanlerel.px.PXInterface;

/** The online service the player logs in to. */
public abstract class OnlineInterface extends PXInterface
{
	public static abstract class UserData
	{
		public abstract String GetUserStringID();
	}

	@Override
	public String getTypeName()
	{
		return "Online";
	}

	public abstract boolean IsLoggedIn();
	public abstract UserData GetLoggedInUser();
	public abstract UserData GetUserData(long userID);
	public abstract void TryAutoLogin(int callbackID);
	public abstract void OpenDashboard();
}
