package com.lanlerel.Interfaces;

import com.lanlerel.px.PXInterface;

/** Achievements; this version registers none. Each call answers through onRequestCompleted. */
public abstract class TrophyInterface extends PXInterface
{
	@Override
	public String getTypeName()
	{
		return "Trophy";
	}

	public abstract void unlockTrophy(int trophyID, int callbackID);
	public abstract void getTrophyInfo(int trophyID, int callbackID);
	public abstract void migrateTrophyToGoogleGamesService(int trophyID, int callbackID);
}
