/*
 * Read-only result handed to native code through JniLib.onRequestCompleted; the return value is
 * KIIP_REWARD for granted content or KIIP_WILL_SHOW when a poptart is about to be displayed.
 */
package com.lanlerel.Services.Kiip;

class KiipReward {
    public static final int KIIP_REWARD = 1;
    public static final int KIIP_WILL_SHOW = 2;

    private String mMomentID;
    private int mQuantity;
    private int mReturnValue;
    public KiipReward(String pMomentID, int pQuantity, int pReturnValue)
    {
        mMomentID = pMomentID;
        mQuantity = pQuantity;
        mReturnValue = pReturnValue;
    }

    public String GetMomentID()
    {
        return mMomentID;
    }

    public int GetQuantity()
    {
        return mQuantity;
    }

    public int GetReturnValue()
    {
        return mReturnValue;
    }

}
