// Stand-in for Google Play Games: one of the player's achievements.
package com.google.android.gms.games.achievement;

public class Achievement {
	public static final int STATE_UNLOCKED = 0;

	private final String m_AchievementId;
	private final int m_State;

	Achievement(String achievementId, int state) {
		m_AchievementId = achievementId;
		m_State = state;
	}

	public String getAchievementId() {
		return m_AchievementId;
	}

	public int getState() {
		return m_State;
	}
}
