/*
 * Maps the engine's numeric trophy IDs to Play Games achievement IDs, runs unlocks and state
 * queries on the shared client, and answers the engine from the asynchronous result callback. An
 * unknown ID is answered at once without touching the client.
 */
package com.lanlerel.Interfaces;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements.LoadAchievementsResult;
import com.google.android.gms.games.achievement.Achievements.UpdateAchievementResult;
import com.lanlerel.Services.GoogleGamesService;
import com.lanlerel.px.JniLib;
import com.lanlerel.px.PXService;

/**
 * Achievements on Google Play Games, named by the engine's getAchievementStringIDByID table. An
 * unlock answers 0 or -1, an info request the achievement's GoogleAchievementEntry or -2.
 */
public class GoogleGamesTrophyInterface extends TrophyInterface {

	private GoogleApiClient mClient;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PXService service = m_Activity.getService("GoogleGamesService");

		if(service != null)
			mClient = ((GoogleGamesService)service).GetGoogleApiClient();
	}

	@Override
	public void unlockTrophy(int trophyID, final int callbackID) {
		String achiId = JniLib.getAchievementStringIDByID(trophyID);
		if(achiId == null)
		{
			JniLib.onRequestCompleted(callbackID, -1, null);
			return;
		}
		// unlockImmediate sends the unlock to the server now; the engine hears 0 only when the
		// returned status is a success.
		Games.Achievements.unlockImmediate(mClient, achiId).setResultCallback(new ResultCallback<UpdateAchievementResult>() {

			@Override
			public void onResult(UpdateAchievementResult result) {
				JniLib.onRequestCompleted(callbackID, result.getStatus().isSuccess() ? 0 : -1, null);
			}
		});
	}

	@Override
	public void getTrophyInfo(int trophyID, final int callbackID) {
		final String achiId = JniLib.getAchievementStringIDByID(trophyID);
		if(achiId == null)
		{
			JniLib.onRequestCompleted(callbackID, -2, null);
			return;
		}
		// true forces a reload from the server rather than using a cached list, so a recent unlock
		// shows up.
		Games.Achievements.load(mClient, true).setResultCallback(new ResultCallback<LoadAchievementsResult>() {

			@Override
			public void onResult(LoadAchievementsResult result) {
				if(!result.getStatus().isSuccess())
				{
					JniLib.onRequestCompleted(callbackID, -2, null);
					return;
				}
				// Stays false unless the wanted ID is found in the unlocked state. An ID absent
				// from the loaded list still answers 0, e.g. a list lacking it gives (0, entry(id,
				// false)).
				boolean unlocked = false;
				AchievementBuffer achievements = result.getAchievements();
				for(Achievement achievement: achievements)
					if(achievement.getAchievementId().equals(achiId) && achievement.getState() == Achievement.STATE_UNLOCKED)
						unlocked = true;
				// The buffer holds loaded data that must be released once it has been read.
				achievements.close();
				JniLib.onRequestCompleted(callbackID, 0, new GoogleAchievementEntry(achiId, unlocked));
			}
		});
	}
}
