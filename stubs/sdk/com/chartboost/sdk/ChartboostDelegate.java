// Stand-in for the Chartboost SDK 6.x delegate: the SDK tells it how each shown ad ended.
package com.chartboost.sdk;

public abstract class ChartboostDelegate
{
	public void didDismissInterstitial(String location) {}

	public void didCompleteRewardedVideo(String location, int reward) {}

	public void didDismissRewardedVideo(String location) {}
}
