// Stand-in for Google Play Games achievements: a small in-process achievement server. It keeps the
// achievements each signed-in player unlocked. An achievement is known by the id the game's own table
// gives; the stand-in has no list of them, so a load lists the player's unlocked achievements only.
// A client that is not connected gets SIGN_IN_REQUIRED.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Achievements {

	public static class UpdateAchievementResult {
		Status m_Status;
		public Status getStatus() { return m_Status; }
	}

	public static class LoadAchievementsResult {
		Status m_Status;
		AchievementBuffer m_Achievements;
		public Status getStatus() { return m_Status; }
		public AchievementBuffer getAchievements() { return m_Achievements; }
	}

	// account name -> unlocked achievement ids
	private static final Map<String, Set<String>> s_Unlocked = new HashMap<String, Set<String>>();

	public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
		String me = client.getPlayerAccount();
		UpdateAchievementResult result = new UpdateAchievementResult();
		result.m_Status = status(me);
		if (me != null)
			unlocked(me).add(id);
		return new PendingResult<UpdateAchievementResult>(result);
	}

	public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
		String me = client.getPlayerAccount();
		LoadAchievementsResult result = new LoadAchievementsResult();
		result.m_Status = status(me);
		if (me != null) {
			result.m_Achievements = new AchievementBuffer();
			for (String id : unlocked(me))
				result.m_Achievements.add(new Achievement(id, Achievement.STATE_UNLOCKED));
		}
		return new PendingResult<LoadAchievementsResult>(result);
	}

	/** The achievements screen. */
	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}

	private static Status status(String me) {
		return new Status(me == null ? CommonStatusCodes.SIGN_IN_REQUIRED : CommonStatusCodes.SUCCESS);
	}

	private static Set<String> unlocked(String me) {
		if (!s_Unlocked.containsKey(me))
			s_Unlocked.put(me, new LinkedHashSet<String>());
		return s_Unlocked.get(me);
	}
}
