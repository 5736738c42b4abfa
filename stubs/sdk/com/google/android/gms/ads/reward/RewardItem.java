// Stand-in for the Google Mobile Ads reward of a watched rewarded video.
package com.google.android.gms.ads.reward;

public interface RewardItem
{
}
