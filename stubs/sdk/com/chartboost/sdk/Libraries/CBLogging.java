// Stand-in for the Chartboost SDK 6.x logging levels.
package com.chartboost.sdk.Libraries;

public class CBLogging
{
	public enum Level
	{
		ALL
	}
}
