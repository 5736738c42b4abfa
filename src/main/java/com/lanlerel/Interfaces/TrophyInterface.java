package com.lanlerel.Interfaces;

import com.lanlerel.px.JniLib;
import com.lanlerel.px.PXInterface;

/** Base of the achievement back ends. Each call answers the engine through onRequestCompleted. */
public abstract class TrophyInterface extends PXInterface
{
	@Override
	public String getTypeName()
	{
		return "Trophy";
	}

	public abstract void unlockTrophy(int trophyID, int callbackID);
	public abstract void getTrophyInfo(int trophyID, int callbackID);

	/** Only a back end that can hand its trophies over to Google Play Games overrides this. */
	public void migrateTrophyToGoogleGamesService(int trophyID, int callbackID)
	{
		JniLib.onRequestCompleted(callbackID, -1, null);
	}
}
