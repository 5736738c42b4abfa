/*
 * Ties the analytics library to the activity lifecycle. onStart initialises the library once, then
 * opens a session, and onStop closes that session. Both tag the session with the logged-in user's
 * ID when the "Online" interface exists and reports a user. SendEvent picks one of three logEvent
 * forms, depending on whether params is null or its map is empty.
 */
package com.lanlerel.Interfaces;

import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.lanlerel.FlurryParams;
import com.lanlerel.px.PXInterface;

public class FlurryInterface extends PXInterface
{
    private static String m_TAG   = "Flurry";
    private static String m_ID    ;
    private static final boolean
    m_DEBUG = true;

    /**
     * Static, so init runs once across instances, but each new FlurryInterface resets it to false,
     * which lets the next onStart call init again.
     */
    private static boolean mInitialized;

    public FlurryInterface (String iID)
    {
        m_ID = iID;
        mInitialized = false;
    }

    @Override
    public String getTypeName()
    {
        return "Flurry";
    }

    @Override
    public void onStart()
    {
        if (!mInitialized)
        {
            mInitialized = true;
            FlurryAgent.init(m_Activity, m_ID);
        }

        FlurryAgent.onStartSession(m_Activity);

        OnlineInterface onlineInterface = (OnlineInterface) m_Activity.getInterface("Online");
        if (onlineInterface != null)
        {
            OnlineInterface.UserData user = onlineInterface.GetLoggedInUser();

            if(onlineInterface.IsLoggedIn() && user != null)
            {
                FlurryAgent.setUserId(user.GetUserStringID());
            }
        }
    }

    @Override
    public void onStop()
    {

        OnlineInterface onlineInterface = (OnlineInterface) m_Activity.getInterface("Online");
        if (onlineInterface != null)
        {
            OnlineInterface.UserData user = onlineInterface.GetLoggedInUser();

            // Repeats the lookup from onStart, so a user who logged in after the session began is
            // also reported before the session ends.
            if(onlineInterface.IsLoggedIn() && user != null)
            {
                FlurryAgent.setUserId(user.GetUserStringID());
            }
        }


        FlurryAgent.onEndSession(m_Activity);
    }



    public void SendEvent(String event, FlurryParams params)
    {
        Log.i(m_TAG, "SendEvent("+event+")");
        if (params == null)
        {
            FlurryEventRecordStatus eventStatus = FlurryAgent.logEvent(event);
            Log.i(m_TAG, "FlurryEventRecordStatus( " + eventStatus + " )" );
        }
        else // event with params
        {
            // An empty map uses the flag-only overload; for example, size 0 with m_Timed true logs
            // a timed event without parameters.
            if (params.m_Params.size()==0) // event without params
            {
                FlurryEventRecordStatus eventStatus = FlurryAgent.logEvent(event, params.m_Timed);
                Log.i(m_TAG, "FlurryEventRecordStatus( " + eventStatus + " )" );
            }
            else
            {
                FlurryEventRecordStatus eventStatus = FlurryAgent.logEvent(event, params.m_Params, params.m_Timed);
                Log.i(m_TAG, "FlurryEventRecordStatus( " + eventStatus + " )" );
            }
        }
    }



}
