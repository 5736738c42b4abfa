/*
 * Initialises the Kiip SDK with the key and secret on create, keeps a headless fragment for
 * showing poptarts, and opens and closes a Kiip session with the activity's start and stop.
 * Rewards from the session callbacks and from moment saves all pass through onPoptart. onPoptart
 * either notifies native code and shows the poptart, or stores it until InitalizeKiip finds a
 * fragment. Native callers are answered through one shared callback ID, set by the latest
 * KiipSaveMoment call and reused by the content listener.
 */
package com.lanlerel.Services.Kiip;

import android.os.Bundle;

import com.lanlerel.px.JniLib;
import com.lanlerel.px.PXService;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.KiipFragment;
import me.kiip.sdk.Poptart;

public class KiipService extends PXService{

    private static final String KIIP_TAG = "kiip_fragment_tag";

    protected String m_Key;
    protected String m_Secret;

    private KiipFragment mKiipFragment;
    private Poptart mPoptart = null;
    /**
     * Stays -1 until the first KiipSaveMoment. Only one ID is kept, so a second save made before
     * the first completes makes the first's result report to the later ID.
     */
    private int mCallbackID;
    private Bundle m_bundle;

    public KiipService(String iKey, String iSecret)
    {
        m_Key = iKey;
        m_Secret = iSecret;
        mCallbackID = -1;
    }

    @Override
    public String getServiceName() {
        return "KiipService";
    }

    @Override
    public void onCreate(Bundle icicle)
    {
        m_bundle = icicle;
        Kiip kiip = Kiip.init(m_Activity.getApplication(), m_Key , m_Secret);
        Kiip.setInstance(kiip);

        // With a saved state, the fragment manager restores the fragment under KIIP_TAG, so it is
        // looked up rather than added twice; the lookup can still return null.
        if (m_bundle != null)
        {
            mKiipFragment = (KiipFragment) m_Activity.getFragmentManager().findFragmentByTag(KIIP_TAG);
        }
        else
        {
            mKiipFragment = new KiipFragment();
            m_Activity.getFragmentManager().beginTransaction().add(mKiipFragment, KIIP_TAG).commit();
        }
        // Registered after Kiip.setInstance, because the listener is attached through
        // Kiip.getInstance().
        KiipVirtualRewardListener();
    }

    @Override
    public void onStart()
    {
        Kiip.getInstance().startSession(new Kiip.Callback()
        {
            @Override
            public void onFinished(Kiip kiip, Poptart reward)
            {
                if (reward != null)
                    onPoptart(reward); // launch your reward inside the callback
            }

            @Override
            public void onFailed(Kiip kiip, Exception exception)
            {
            }
        });
    }

    @Override
    public void onStop()
    {

        Kiip.getInstance().endSession(new Kiip.Callback(){
            @Override
            public void onFinished(Kiip kiip, Poptart reward) {
                if (reward != null)
                    onPoptart(reward); // launch your reward inside the callback
            }


            @Override
            public void onFailed(Kiip kiip, Exception exception) {
            }
        });

    }

    /**
     * Adds the fragment only when onCreate has none, else looks up the one under KIIP_TAG. It then
     * replays any poptart that onPoptart held back.
     */
    public void InitalizeKiip(){

        if (mKiipFragment == null)
        {
            mKiipFragment = new KiipFragment();
            m_Activity.getFragmentManager().beginTransaction().add(mKiipFragment, KIIP_TAG).commit();
        }
        else
        {
            mKiipFragment = (KiipFragment) m_Activity.getFragmentManager().findFragmentByTag(KIIP_TAG);
        }



        // show a poptart that arrived before the fragment existed
        if (mPoptart != null)
        {
            // Cleared before posting, so this poptart is replayed only once.
            final Poptart p = mPoptart;
            mPoptart = null;
            m_Activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    onPoptart(p);
                }
            });
        }
    }

    private void onPoptart(Poptart poptart)
    {

        if (mKiipFragment!=null)
        {

            // Reports status 0 with return value KIIP_WILL_SHOW and quantity 0, using the last
            // saved callback ID, which is -1 if no save has happened yet.
            JniLib.onRequestCompleted(mCallbackID, 0, new KiipReward("IRRELEVANT",0, KiipReward.KIIP_WILL_SHOW));
            mKiipFragment.showPoptart(poptart);

        }
        else
        {
            // Without a fragment the poptart is held; a later one overwrites it, and InitalizeKiip
            // replays whichever is held.
            mPoptart = poptart;
        }
    }


    public void KiipSaveMoment (String momentID, int pCallbackID)
    {
        mCallbackID = pCallbackID;
        Kiip.getInstance().saveMoment(momentID, new Kiip.Callback()
        {

            @Override
            public void onFinished(Kiip k, Poptart reward)
            {
                if (reward != null)
                    onPoptart(reward); // launch your reward inside the callback
            }

            @Override
            public void onFailed(Kiip k, Exception exception)
            {
                // Reports failure as status -1 with no result, but only once a callback ID has
                // been set.
                if(mCallbackID != -1){
                    JniLib.onRequestCompleted(mCallbackID, -1, null);
                }
            }
        });
    }

    public void KiipSaveMoment (String momentID, String value, int pCallbackID)
    {
        mCallbackID = pCallbackID;

        // Double.valueOf throws NumberFormatException for non-numeric text such as "abc", before
        // any save is attempted; mCallbackID has already been changed by then.
        Kiip.getInstance().saveMoment(momentID, Double.valueOf(value), new Kiip.Callback(){

            @Override
            public void onFinished(Kiip k, Poptart reward) {
                if (reward != null)
                    onPoptart(reward); // launch your reward inside the callback
            }

            @Override
            public void onFailed(Kiip k, Exception exception) {
                if(mCallbackID != -1){
                    JniLib.onRequestCompleted(mCallbackID, -1, null);
                }
            }
        });
    }

    protected void KiipVirtualRewardListener(){
        Kiip.OnContentListener onContentListener = new Kiip.OnContentListener() {

            @Override
            public void onContent(Kiip kiip, String momentId, int quantity, String transactionId, String signature)
            {
                // Each granted content reports status 0 with KIIP_REWARD to whichever callback ID
                // was set last, including -1 if no save has happened.
                JniLib.onRequestCompleted(mCallbackID, 0, new KiipReward(momentId, quantity,KiipReward.KIIP_REWARD));
            }


        };

        Kiip.getInstance().setOnContentListener(onContentListener);
    }
}
