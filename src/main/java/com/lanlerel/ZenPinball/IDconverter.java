package com.lanlerel.ZenPinball;

/**
 * The engine's leaderboard and achievement ids as the interfaces take them. They hand them back to
 * the engine's own tables (getLeaderboardStringIDByID), so an id passes unchanged.
 */
public class IDconverter
{
	public static int get(int id)
	{
		return id;
	}
}
