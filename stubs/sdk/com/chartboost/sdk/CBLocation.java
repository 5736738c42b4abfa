// Stand-in for the Chartboost SDK 6.x locations.
package com.chartboost.sdk;

public class CBLocation
{
	public static final String LOCATION_DEFAULT = "Default";
}
