package com.lanlerel.Interfaces;

/** One achievement handed to the engine; native code reads the fields. */
public class GoogleAchievementEntry {

	public String achievementID;
	public boolean unlocked;

	public GoogleAchievementEntry(String achievementID, boolean unlocked) {
		this.achievementID = achievementID;
		this.unlocked = unlocked;
	}
}
