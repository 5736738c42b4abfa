package com.lanlerel.ZenPinball;

/**
 * Turns the engine's numeric leaderboard and achievement ids into the ids the leaderboard and
 * trophy interfaces take. Those hand them back to the engine (getLeaderboardStringIDByID,
 * getAchievementStringIDByID), whose tables are keyed by the engine's own numbers, so in this
 * version an id passes unchanged.
 */
public class IDconverter
{
	public static int get(int id)
	{
		return id;
	}
}
