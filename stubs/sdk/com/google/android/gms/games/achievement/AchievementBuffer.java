// Stand-in for Google Play Games: the achievements a load returned, released by close().
package com.google.android.gms.games.achievement;

import java.util.ArrayList;

public class AchievementBuffer extends ArrayList<Achievement> {
	public void close() {
		clear();
	}
}
