/*
 * Bridges the Facebook SDK's session and Graph API to the rest of the app as a PXService. register
 * prepares an active session, and login and ensureLogin open it. The other public methods issue
 * Graph requests for the profile, friends, app requests, achievements and avatars, or show the
 * feed and requests dialogs. Results go back through JniLib.onRequestCompleted with the caller's
 * callback ID, status 0 for success and -1 for failure, and many methods skip the report when that
 * ID is -1. Requests start either on the UI thread via runOnUiThread or through a short-lived
 * thread that posts back to mHandler. Shared fields link calls: login stores the field list
 * getUserData reads, postRequest stores what showRequestDialog sends, and getAppRequestList stores
 * the ID its response parser reports to.
 */
package com.lanlerel.ZenPinball;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.widget.WebDialog;
import com.lanlerel.px.JniLib;
import com.lanlerel.px.PXActivity;
import com.lanlerel.px.PXService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHandler extends PXService {

    private static String m_TAG = "FacebookHandler";
    /**
     * Prefix for achievement URLs in two forms. createAchievement, deleteAchievement,
     * createAchievementForUser and deleteAchievementFromUser append "<n>.html", while
     * unlockAchievement appends "portal_achievement.php?id=<n>". readAchievements parses the first
     * form and getUserAchievements the second.
     */
    private static String m_URLBase = "http://blog.studio.example/storage/";

    /**
     * Extra Graph fields appended to the /me query in getUserData. login sets it, and getUserData
     * calls length() on it, so it must be non-null before getUserData runs.
     */
    private String          m_UserInfoExtraParam;
    private String          mTxtName;
    private String          mTxtLink;
    private String          mTxtPicture;
    /**
     * Starts empty, and postRequest replaces it. showFeedDialog sends it as the description and
     * showRequestDialog as the message.
     */
    private String          mTxtAttachment = "";
    private int             mData = 0;
    /**
     * With mData, forms the one-entry data payload of the request dialog; postRequest sets this
     * and the neighbouring request fields before posting performRequest.
     */
    private int             mRequestKey;
    /**
     * Null until postRequest runs. showRequestDialog calls length() on it, so a request dialog
     * needs a prior postRequest.
     */
    private String          mTxtTo;
    private String          mRequestID;
    /**
     * Callback ID for the pending app-request query. getAppRequestList stores it and
     * parseAppRequestsResponse reads it when the response arrives, so the ID from the most recent
     * call is the one reported to.
     */
    private int             mAppRequestCallbackID;
    private int             mCallbackID;
    private int             m_Achievement;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs this object. The worker threads started below only post here, and the session
     * checks and request starts run on that looper thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Filled by readAchievements with IDs parsed from the app's achievement URLs. Entries are
     * appended and nothing in this class removes them, so repeated reads add the same IDs again.
     */
    private List<Integer>   m_AchievementIDs = new ArrayList<Integer>();
    private List<Integer>   m_UserAchievementIDs = new ArrayList<Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reuses the active session if there is one. Otherwise it tries the token cache and falls back
     * to a new, unopened session. Either way Session.getActiveSession() is non-null afterwards,
     * until logout sets it to null.
     */
    @Override
    public void register(PXActivity iActivity)
    {
        m_Activity = iActivity;

        Session session = Session.getActiveSession();
        if (session == null)
        {
            session = Session.openActiveSessionFromCache(m_Activity);
            if (session == null)
                session = new Session(m_Activity);

            Session.setActiveSession(session);
        }
    }

    @Override
    public String getServiceName()
    {
        return "Facebook";
    }
    
    /**
     * False both without a session and with one that exists but isn't open, such as the fresh
     * session register may create.
     */
    public boolean isConnected()
    {
        Session activeSession = Session.getActiveSession();
        return activeSession != null && activeSession.isOpened();
    }

    /**
     * Opens a new session with single sign-on only. Once its callback sees the active session
     * opened, it clears that session's token and closes it; in any other state the callback does
     * nothing.
     */
    public void logoutAfterStart()
    {
        final Session s = new Session(m_Activity);
        Session.setActiveSession(s);

        Session.OpenRequest request = new Session.OpenRequest(m_Activity);
        request.setCallback(new Session.StatusCallback() {
           @Override
           public void call(Session session, SessionState state, Exception exception) {
               if (Session.getActiveSession() != null && Session.getActiveSession().isOpened())
               {
                   Session.getActiveSession().closeAndClearTokenInformation();
                   Session.getActiveSession().close();
               }
               
           }        
        });
        
        request.setLoginBehavior(SessionLoginBehavior.SSO_ONLY);
        s.openForRead(request);            
        // Sets the same session again after openForRead. The callback checks the active session,
        // not its own parameter, so whichever session is active when it fires is the one closed.
        Session.setActiveSession(s);
    }

    public void login(final int pCallbackID, boolean trySilent, String userInfoExtraParam)
    {        
        // Stored first because both successful paths end in getUserData, which reads it.
        m_UserInfoExtraParam = userInfoExtraParam;
        
        Session session = Session.getActiveSession();
        
        // silent login: never present a login dialog to the user
        if (trySilent)
        {
            if (session != null && session.isOpened()) { // if the session is already opened the user can only be logged in successfully
                getUserData(pCallbackID);
            } else {
                // No session, or one that is not opened, fails silently with status -1 instead of
                // prompting.
                JniLib.onRequestCompleted(pCallbackID, -1, null);
            }

            return;
        }

        // Interactive path: ensureLogin may show the login flow. On failure its reason code, 0 for
        // a canceled login and 1 otherwise, goes out as the payload with status -1; neither
        // failure path here checks for a -1 callback ID.
        ensureLogin(new FBCallback (){
            public void onSuccess(){
                getUserData(pCallbackID);
            }
            public void onFailure(int reason)
            {
                JniLib.onRequestCompleted(pCallbackID, -1, reason);
            }
        });
    }

    /**
     * Calls onSuccess synchronously when a session is already open. Otherwise it replaces the
     * active session with a new one and opens it for read with the email and user_friends
     * permissions, so the callback runs later from the session's state changes.
     */
    private void ensureLogin(final FBCallback callback)
    {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened())
        {
            callback.onSuccess();
            return;
        }

        final Session s = new Session(m_Activity);
        Session.setActiveSession(s);

        s.openForRead((new Session.OpenRequest(m_Activity)).setPermissions(Arrays.asList("email","user_friends")).setCallback(new Session.StatusCallback() { 
            public void call(Session session, SessionState state, Exception exception) {
               // Success needs both the OPENED state and no exception. OPENED with an exception,
               // and any other state without one, call neither callback.
               if (state == SessionState.OPENED) {
                   if (exception == null)
                       callback.onSuccess();
               } 
               else if (exception != null)               
               {
                   Log.e("FacebookHandler", "login:" + exception.getMessage());
                   // Compares exact classes, so only FacebookOperationCanceledException itself
                   // maps to reason 0. Subclasses and every other exception map to 1.
                   if (exception.getClass() == FacebookOperationCanceledException.class)
                       callback.onFailure(0);
                   else
                       callback.onFailure(1);
               }
            }
        }));
        return;
    }
    
    /**
     * Calls getPermissions on the active session without a null check, so a session must be
     * active. If its permissions already contain every entry of PERMISSIONS it succeeds at once.
     * Otherwise it asks for them as publish permissions with request code 100, and the answer
     * returns through onActivityResult.
     */
    private void ensureExtendedPermissions(final FBCallback callback)
    {
        final List<String> PERMISSIONS = Arrays.asList("KI KELL TOLTENI ERTELMESEN HA MEGIS KELL");
        final int REAUTH_ACTIVITY_CODE = 100;
        
        List<String> permissions = Session.getActiveSession().getPermissions();
        if (!permissions.containsAll(PERMISSIONS)) {
            Session.NewPermissionsRequest  pRequest = new Session.NewPermissionsRequest (m_Activity, PERMISSIONS);
            pRequest.setRequestCode(REAUTH_ACTIVITY_CODE);
            pRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
            pRequest.setCallback(
                new Session.StatusCallback() { 
                    public void call(Session session, SessionState state, Exception exception) {
                        // Only OPENED_TOKEN_UPDATED counts as success. Other states without an
                        // exception are ignored, and the callback may be null on any path.
                        if(state == SessionState.OPENED_TOKEN_UPDATED) 
                        {
                            if (callback != null)
                                    callback.onSuccess();
                        } 
                        else if (exception != null)
                        {
                            Log.d(m_TAG, "extend permission failed: " + exception.getMessage());
                            if (callback != null)
                                callback.onFailure(1);
                        }
                    }
                });
            Session.getActiveSession().requestNewPublishPermissions(pRequest);
        }
        else {
            if (callback != null)
                callback.onSuccess();
        }
    }

    /**
     * Clears the token information as well as closing, then drops the active session. Afterwards
     * isConnected is false, and register has to create a session again. With no active session
     * this does nothing.
     */
    public void logout()
    {
        Session session = Session.getActiveSession();
        if (session != null)
        {
            session.closeAndClearTokenInformation();
            session.close();
            Session.setActiveSession(null);
        }
    }

    /**
     * Shows the feed dialog at once when connected. Otherwise it opens a new session with single
     * sign-on suppressed and shows the dialog only if the callback sees OPENED; failures end
     * silently and nothing is reported to the caller.
     */
    public void performPublish()
    {
        if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) 
        {
            showFeedDialog();
        } 
        else
        {
            final Session s = new Session(m_Activity);
            Session.setActiveSession(s);

            Session.OpenRequest request = new Session.OpenRequest(m_Activity);
            request.setCallback(new Session.StatusCallback() {
               @Override
               public void call(Session session, SessionState state, Exception exception) {
                   if (state == SessionState.OPENED)
                       showFeedDialog();
               }        
            });
            request.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
            s.openForRead(request);            
            Session.setActiveSession(s);
        }
    }

    /**
     * Same flow as performPublish but ends in showRequestDialog, so the request fields from
     * postRequest must already be set.
     */
    public void performRequest()
    {
        if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) 
        {
            showRequestDialog();
        } 
        else
        {
            final Session s = new Session(m_Activity);
            Session.setActiveSession(s);

            Session.OpenRequest request = new Session.OpenRequest(m_Activity);
            request.setCallback(new Session.StatusCallback() {
               @Override
               public void call(Session session, SessionState state, Exception exception) {
                   if (state == SessionState.OPENED)
                       showRequestDialog();
               }        
            });
            request.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
            s.openForRead(request);            
            Session.setActiveSession(s);
        }
    }


    /**
     * Sends mTxtName, mTxtLink, mTxtPicture and mTxtAttachment with an empty caption. The
     * completion listener ignores the outcome, so performPublish callers get no result.
     */
    private void showFeedDialog() 
    {
        Bundle params = new Bundle();
        params.putString("name", mTxtName);
        params.putString("caption", "");
        params.putString("description", mTxtAttachment);
        params.putString("link", mTxtLink);
        params.putString("picture", mTxtPicture);

        WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(m_Activity,
                Session.getActiveSession(),
                params))
            .setOnCompleteListener(new WebDialog.OnCompleteListener() 
            {
                @Override
                public void onComplete(Bundle values,
                    FacebookException error) {
                }
            })
            .build();
        feedDialog.show();
    }

    /**
     * Reads the request fields stored by postRequest. As with the feed dialog, the completion
     * listener discards the outcome.
     */
    private void showRequestDialog() 
    {
        Bundle params = new Bundle();
        params.putString("caption", "Ez egy uj title!");
        params.putString("app_id", id.app_id);
        params.putString("message", mTxtAttachment);
        // Builds the request payload as a one-entry JSON object. For example, mRequestKey 3 and
        // mData 5 give {"3":"5"}, which extractKey and extractValue read back as "3" and "5" in
        // getAppRequestList.
        params.putString("data", "{\"" + mRequestKey + "\":\""+ mData +"\"}");

        // An empty mTxtTo leaves "to" out, so no recipient is preset.
        if (mTxtTo.length() > 0)
            params.putString("to", mTxtTo);

        WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(m_Activity, Session.getActiveSession(), params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() 
                {
                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                    }
                })
                .build();
        requestsDialog.show();
    }

    /**
     * Stores the callback ID, then starts a thread that only posts back to mHandler, so the
     * session check and request start on mHandler's looper thread. The Graph response is handled
     * by parseAppRequestsResponse.
     */
    public void getAppRequestList(int pCallbackID)
    {
        mAppRequestCallbackID = pCallbackID;

        Runnable runnable = new Runnable() 
        {
            @Override   
            public void run() 
            {   
                mHandler.post(new Runnable() 
                {
                    @Override
                    public void run() 
                    {
                        // Reports status -1 when no session is open.
                        if (Session.getActiveSession() == null || Session.getActiveSession().isOpened() == false)
                        {
                            JniLib.onRequestCompleted(mAppRequestCallbackID, -1, null);
                        }
                        else
                        {
                            Session session = Session.getActiveSession();
                            Request  request = (new Request(session, "/me/apprequests", null, HttpMethod.GET, new Request.Callback(){
                                        @Override public void onCompleted(Response response) {
                                            parseAppRequestsResponse(response);
                                        }
                                    }));                    
                            request.executeAsync();
                        }

                    }
                });
            }   
        };

        new Thread(runnable).start();
    }

    /**
     * Returns the text between the first two double quotes. For {"3":"5"} the first quote is at
     * index 1, leaving 3":"5"}, whose first quote is at index 1, giving "3". With no quote it
     * returns "", and with only one quote it returns everything after it.
     */
    private String extractKey(String pData)
    {
        String key = "";
        int idx = pData.indexOf("\"");
        if (idx != -1)
            key = pData.substring(idx + 1);

        idx = key.indexOf("\"");
        if (idx != -1)
            key = key.substring(0, idx);

        return key;
    }

    /**
     * Returns the text between the last two double quotes. For {"3":"5"} the last quote is at
     * index 7, leaving {"3":"5, whose last quote is at index 5, giving "5". With no quote at all
     * it returns the default "0".
     */
    private String extractValue(String pData)
    {
        String value = "0";
        int idx = pData.lastIndexOf("\"");
        if (idx != -1)
        {
            value = pData.substring(0, idx);
        }

        idx = value.lastIndexOf("\"");
        if (idx != -1)
        {
            value = value.substring(idx + 1);
        }
        return value;
    }

    /**
     * Flattens each request into three consecutive strings: request ID, key, value. Two requests
     * give a six-element array with the second request's key at index 4. An empty data array
     * reports status 0 with a null payload, not an empty array.
     */
    private void parseAppRequestsResponse(Response response)
    {
        try
        {
            GraphObject go  = response.getGraphObject();
            JSONArray   arr = go.getInnerJSONObject().getJSONArray("data");

            String [] retArray = null;

            if (arr.length() > 0)
            {
                retArray = new String[arr.length() * 3];

                for (int i = 0; i < arr.length(); i++)
                {
                    JSONObject json_obj = arr.getJSONObject(i);
                    String data = json_obj.getString("data");

                    String key            = extractKey(data);
                    String value        = extractValue(data);
                    String request_id    = json_obj.getString("id");

                    retArray[i * 3 + 0] = request_id;
                    retArray[i * 3 + 1] = key;
                    retArray[i * 3 + 2] = value;
                }
            }

            if (mAppRequestCallbackID != -1) {
                JniLib.onRequestCompleted(mAppRequestCallbackID, 0, retArray);
            }
        }
        catch (Throwable t)
        {
            // Any failure fails the whole list with -1, such as a null graph object or an entry
            // without a "data" or "id" string.
            if (mAppRequestCallbackID != -1) {
                JniLib.onRequestCompleted(mAppRequestCallbackID, -1, null);
            }
        }
    }

    /**
     * Forwards every activity result to the active session, so login and permission flows that
     * return through an activity result can complete. Without an active session the result is
     * dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        if (Session.getActiveSession() != null)
            Session.getActiveSession().onActivityResult(m_Activity, requestCode, resultCode, data);
    }

    /**
     * Logs in first if needed, then builds the feed parameters, leaving out each null or empty
     * argument, and shows the feed dialog on the UI thread. Unlike performPublish it reports the
     * dialog's outcome to the callback ID.
     */
    public void postStatus(final String pName, final String pLink, final String pLinkText, final String pLinkDescription, final String pPictureUrl, final int pCallbackID)
    {
        ensureLogin(new FBCallback (){
            public void onSuccess(){
                final Bundle params = new Bundle();
                if (pName != null && pName.length() != 0)
                    params.putString("name", pName);

                if (pLink != null && pLink.length() != 0)                
                    params.putString("link", pLink);

                if (pLinkText != null && pLinkText.length() != 0)
                    params.putString("caption", pLinkText);

                if (pLinkDescription != null && pLinkDescription.length() != 0)                    
                    params.putString("description", pLinkDescription);

                if (pPictureUrl != null && pPictureUrl.length() != 0)                
                    params.putString("picture", pPictureUrl);

                m_Activity.runOnUiThread(new Runnable() 
                {
                    @Override public void run()
                    {
                        WebDialog feedDialog = 
                            (new WebDialog.FeedDialogBuilder(m_Activity,
                                Session.getActiveSession(),
                                params)).setOnCompleteListener(new WebDialog.OnCompleteListener() 
                        {
                                    @Override
                                    public void onComplete(Bundle values,
                                    FacebookException error) {
                                        // Success needs no error and a non-empty result bundle. An
                                        // empty bundle with no error is reported as a cancel.
                                        if (error == null) 
                                        {
                                        if (values.size() != 0) 
                                            {
                                                if (pCallbackID != -1) {
                                                    JniLib.onRequestCompleted(pCallbackID, 0, null);
                                                }
                                            } 
                                            else 
                                            {
                                                // User cancelled dialog.
                                                if (pCallbackID != -1) {
                                                    JniLib.onRequestCompleted(pCallbackID, -1, new FBError("User canceled"));
                                                }
                                            }
                                        } 
                                        else 
                                        {
                                            // Both branches send the same report, -1 with the
                                            // error's text.
                                            if (error.getClass() == FacebookOperationCanceledException.class) 
                                            {
                                                // User clicked the "x" button
                                                if (pCallbackID != -1) {
                                                    JniLib.onRequestCompleted(pCallbackID, -1, new FBError(error.toString()));
                                                }
                                            } 
                                            else 
                                            {
                                                if (pCallbackID != -1) {
                                                    JniLib.onRequestCompleted(pCallbackID, -1, new FBError(error.toString()));
                                                }
                                            }
                                        }
                                    }
                                })
                                .build();
                        feedDialog.show();
                    }
                });
            }
            public void onFailure(int reason)
            {
                // reason comes from ensureLogin: 0 for a canceled login, 1 for any other error.
                if (pCallbackID != -1) {
                    JniLib.onRequestCompleted(pCallbackID, -1, new FBError(reason));
                }
            }
        });
    }

    /**
     * Stores the dialog fields before starting the thread, so the posted performRequest reads
     * them. A second call before that task runs replaces them.
     */
    public void postRequest(String pTxtAttachment, int pRequestID, int pData, String pTxtTo)
    {
        mRequestKey = pRequestID;
        mTxtAttachment = pTxtAttachment;
        mData = pData;
        mTxtTo = pTxtTo;

        Runnable runnable = new Runnable() 
        {
            @Override   
            public void run() 
            {   
                mHandler.post(new Runnable() 
                {
                    @Override
                    public void run() 
                    {
                        performRequest();
                    }
                });
            }   
        };

        new Thread(runnable).start();
    }
    
    /**
     * Chains two Graph calls: /me for the profile, then /me/ids_for_business for per-app user IDs.
     * Status 0 with the filled FBUser is reported only after the second one finishes. No
     * open-session check happens here, so callers reach it with a session already open.
     */
    public void getUserData(final int pCallbackID)
    {
        Log.e("FacebookHandler", "getUserData");
        
        final Session session = Session.getActiveSession();

        final FBUser userInfo = new FBUser();
                
        String fields = "id,name,first_name,middle_name,last_name";
        
        // For example, an extra param of email gives the fields
        // id,name,first_name,middle_name,last_name,email.
        if (m_UserInfoExtraParam.length() > 0)
        {
            fields = fields + "," + m_UserInfoExtraParam;
        }

        // Get detailed user info
        Bundle meRequestParam = new Bundle();
        meRequestParam.putString("fields", fields);

        final Request meRequest = new Request(session, "/me", meRequestParam, HttpMethod.GET, new Request.Callback() 
        {
            @Override
            public void onCompleted(Response response) 
            {
                if (response != null && response.getError() == null)
                {
                    //JSON object on success
                    JSONObject userObject = response.getGraphObject().getInnerJSONObject();
                    
                    // get user info
                    try 
                    {
                        userInfo.mID = userObject.getString("id");
                        userInfo.mName = userObject.getString("name");
                    } 
                    catch (JSONException e) 
                    {                            
                        // A missing id or name is only logged. The raw JSON and token are still
                        // stored, and the business-ID request still runs.
                        Log.e("FacebookHandler", "User response json parse error");
                    }                        
                                        
                    userInfo.mUserInfoJson = userObject.toString();
                    userInfo.mAuthToken = session.getAccessToken();

                    // Maps each app's ID to "<user id>|<platform>". An entry with user ID 42 under
                    // app 9 becomes {"9":"42|<platform>"}, where the platform text is whatever
                    // JniLib.GetPlatform() returns.
                    final Request businessIds = new Request(session, "/me/ids_for_business", null, HttpMethod.GET, new Request.Callback() 
                    {
                        @Override
                        public void onCompleted(Response response) 
                        {
                            try 
                            {
                                JSONObject result = new JSONObject();
                                GraphObject ids = response.getGraphObject();

                                // A failed request has no graph object and gets the fallback below.
                                JSONArray idArray = ids != null ? ids.getInnerJSONObject().getJSONArray("data") : new JSONArray();

                                for (int i = 0; i < idArray.length(); ++i)
                                {
                                    JSONObject e = idArray.getJSONObject(i);

                                    String userId = e.getString("id") + "|" + JniLib.GetPlatform();

                                    String appId = e.getJSONObject("app").getString("id");

                                    result.put(appId, userId);
                                }

                                if (result.length() == 0)
                                {
                                    // With no business IDs, a single fallback entry is keyed by
                                    // the session's application ID and uses the /me user ID.
                                    result.put(session.getApplicationId(), userInfo.mID + "|" + JniLib.GetPlatform());
                                }

                                userInfo.mAppUserIdJson = result.toString();
                            }
                            catch(Exception e) 
                            {
                                // After a parse failure mAppUserIdJson isn't assigned here, yet
                                // status 0 is still reported with the rest of userInfo.
                                Log.e("FacebookHandler", "Facebook app userid request failed");
                            }

                            if (pCallbackID != -1) {
                                JniLib.onRequestCompleted(pCallbackID, 0, userInfo);
                            }

                        }
                    });

                    // The second request starts on the UI thread, like the first.
                    m_Activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() 
                        {                    
                            businessIds.executeAsync();
                        }
                    });

                }
                else
                {                     
                    // in this case we log out from Facebook
                    Session.getActiveSession().closeAndClearTokenInformation();
                    // the request was no successful so notify the user
                    if (pCallbackID != -1) {
                        JniLib.onRequestCompleted(pCallbackID, -1, null);
                    }                    
                }
            }
        });
                
        // Built on the calling thread but started on the UI thread. Both callbacks share the
        // captured session and userInfo.
        m_Activity.runOnUiThread(new Runnable() {
             @Override
              public void run() 
              {                    
                   meRequest.executeAsync();
              }
          });
        
    }

    /**
     * Reports -1 without an open session, on a null response or on any parse failure. An empty
     * list reports 0 with a null payload rather than an empty array.
     */
    public void getFriends(int filter, int limit, final int pCallbackID)
    {
        final Session session = Session.getActiveSession();
        
        if (session == null || session.isOpened() == false) {
            Log.d("Facebook", "getFriends failed, because session is not open");
            if (pCallbackID != -1) {
                JniLib.onRequestCompleted(pCallbackID, -1, null);            
            }
            return;
        }
            
        Bundle params = new Bundle();        
        // A limit of 0 or less sends no limit parameter.
        if (limit > 0)
            params.putInt("limit", limit);
        params.putString("fields", "id,name");

        String requestPath;

        // filter 0, 1 and any unlisted value read /me/friends; 2 and 3 both read
        // /me/invitable_friends.
        switch (filter) {
            case 1: requestPath = "/me/friends"; break;
            case 2: requestPath = "/me/invitable_friends"; break;
            case 3: requestPath = "/me/invitable_friends"; break;
            default:
            case 0: requestPath = "/me/friends"; break;
        }        
                
        final Request request = new Request(session, requestPath, params, HttpMethod.GET, new Request.Callback() {
            public void onCompleted(Response response) {
                if (response == null) {
                    Log.d("Facebook", "getFriends failed, no response");
                    if (pCallbackID != -1) {
                        JniLib.onRequestCompleted(pCallbackID, -1, null);
                    }
                    return;
                }

                try
                {
                    // A null graph object makes this throw. The catch below then reports -1.
                    JSONArray dataArray = response.getGraphObject().getInnerJSONObject().getJSONArray("data");
                    
                    if (dataArray.length() == 0)
                    {
                        if (pCallbackID != -1)
                            JniLib.onRequestCompleted(pCallbackID, 0, null);
                        return;
                    }
                    
                    FBFriend[] friends = new FBFriend[dataArray.length()];
                    
                    Log.d("Facebook", "success: " + dataArray.length());
                    

                    for (int i = 0; i < dataArray.length(); ++i) {
                        JSONObject friend = dataArray.getJSONObject(i);

                        String uid = friend.getString("id");
                        String name = friend.getString("name");
                        Log.d("Facebook", "getFriends -> " + name);
                        FBFriend friendInfo = new FBFriend(uid, name);
                        friends[i] = friendInfo;
                    }

                    if (pCallbackID != -1)
                        JniLib.onRequestCompleted(pCallbackID, 0, friends);
                }
                catch (Exception ex)
                {
                    Log.d("Facebook", "getFriends failed, exception: " + ex.toString());
                    if (pCallbackID != -1) {
                        JniLib.onRequestCompleted(pCallbackID, -1, null);
                    }                    
                }
            }            
        });
        

        m_Activity.runOnUiThread(new Runnable() {
            @Override
             public void run() 
             {                    
                  request.executeAsync();
             }
         });
    }

    /**
     * Uses the request ID itself as the Graph path of a DELETE. Without an open session it returns
     * silently, and the response is ignored, so the caller gets no result either way.
     */
    public void deleteRequest(final String pRequestID)
    {
        mRequestID = pRequestID;

        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (Session.getActiveSession() == null || Session.getActiveSession().isOpened() == false)
                            return;
                        
                        Request deleteRequest = new Request(Session.getActiveSession(), pRequestID, null, HttpMethod.DELETE, new Request.Callback()
                        {
                            @Override
                            public void onCompleted(Response response)
                            {
                                // when we don't get an error the request was deleted successfully
                            }
                        });
                        Request.executeBatchAsync(deleteRequest);
                    }
                });
            }
        };

        new Thread(runnable).start();
    }
    
    public void createAchievementForUser(final int achievement)
    {
        // The posted task uses the achievement this call was given, whatever calls follow it.
        m_Achievement = achievement;

        Runnable runnable = new Runnable() 
        {
            @Override   
            public void run()
            {   
                mHandler.post(new Runnable() 
                {
                    @Override
                    public void run() 
                    {
                        // check if user is logged in or not
                        if (Session.getActiveSession() == null || Session.getActiveSession().isOpened() == false)
                        {
                            return;
                        }
                        
                        // create bundle for params
                        Bundle fbParams = new Bundle();
                        // Achievement 17 gives <base>17.html. It is sent with the session's own
                        // access token.
                        String achURL = m_URLBase + Integer.toString(achievement) + ".html";
                        fbParams.putString("achievement", achURL);
                        fbParams.putString("access_token", Session.getActiveSession().getAccessToken());
                        
                        // create request
                        Request createAchievementFromUserRequest = new Request(Session.getActiveSession(), "me/achievements", fbParams, HttpMethod.POST, new Request.Callback()
                        {
                            @Override
                            public void onCompleted(Response response)
                            {
                                FacebookRequestError error = response.getError();

                                if (error != null)
                                {
                                    Log.e(m_TAG, "Creating achievement for user failed: " + error.getErrorMessage());
                                }
                                else
                                {
                                    Log.i(m_TAG, "Achievement was created successfully.");
                                }
                            }
                        });
                        // Results of this POST are only logged. The request starts from mHandler's
                        // looper thread rather than through runOnUiThread.
                        Request.executeBatchAsync(createAchievementFromUserRequest);
                    }
                });
            }   
        };
        
        new Thread(runnable).start();
    }

    /**
     * Reports 0 or -1 to the callback ID after the POST. Achievement 7 gives
     * <base>portal_achievement.php?id=7, the form getUserAchievements reads back from the text
     * after the last '='.
     */
    public void unlockAchievement(int pAchievementID, final int pCallbackID)
    {
        final Session session = Session.getActiveSession();
        if (session == null || session.isOpened() == false) {
            if (pCallbackID != -1)
                JniLib.onRequestCompleted(pCallbackID, -1, null);
            return;
        }
        
        String url = m_URLBase + "portal_achievement.php?id=" + pAchievementID;
        Bundle params = new Bundle();
        params.putString("achievement", url);
        params.putString("access_token", session.getAccessToken());
        
        final Request request = new Request(session, "me/achievements", params, HttpMethod.POST, new Request.Callback()
        {
            @Override
            public void onCompleted(Response response)
            {
                // The callback calls getError() on the response without a null check.
                FacebookRequestError error = response.getError();

                if (error != null)
                {
                    Log.e(m_TAG, "Unlock achievement for user failed: " + error.getErrorMessage());
                    if (pCallbackID != -1)
                        JniLib.onRequestCompleted(pCallbackID, -1, null);
                }
                else
                {
                    Log.i(m_TAG, "Achievement was unlocked successfully.");
                    if (pCallbackID != -1)
                        JniLib.onRequestCompleted(pCallbackID, 0, null);
                }
            }
        });
        
        m_Activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() 
            {                    
                request.executeAsync();
            }
        });
    }
    
    /**
     * Keeps only entries whose application id equals id.app_id and reads the number after the last
     * '=' of each URL. On success the payload is an Object array of FBAchi, empty rather than null
     * when nothing matches.
     */
    public void getUserAchievements(final int pCallbackID)
    {
        final Session session = Session.getActiveSession();
        if (session == null || session.isOpened() == false) {
            if (pCallbackID != -1)
                JniLib.onRequestCompleted(pCallbackID, -1, null);
            
            return;
        }
        
        final Request request = new Request(session, "me/achievements", null, HttpMethod.GET, new Request.Callback()
        {
            @Override
            public void onCompleted(Response response)
            {
                FacebookRequestError error = response.getError();
                    
                if (error != null)
                {
                    Log.e(m_TAG, "Reading achievements from user failed: " + error.getErrorMessage());
                    if (pCallbackID != -1)
                        JniLib.onRequestCompleted(pCallbackID, -1, null);
                }
                else
                {
                    Log.i(m_TAG, "User achievements was successfully red.");
                    try
                    {
                        List<FBAchi> earnedAchievements = new ArrayList<FBAchi>();
                        GraphObject go              = response.getGraphObject();
                        JSONObject  jso             = go.getInnerJSONObject();
                        JSONArray   arr             = jso.getJSONArray("data");

                        Log.i(m_TAG, "The user has " + arr.length() + " achievements.");

                        if (arr.length() > 0)
                        {
                            for (int i = 0; i < arr.length(); i++)
                            {
                                JSONObject jobjtmp = arr.getJSONObject(i);
                                // An entry without an application, data or achievement object
                                // throws JSONException here, failing the whole read with -1.
                                JSONObject app = jobjtmp.getJSONObject("application");

                                // get only current app's achievements
                                if (id.app_id.equals(app.getString("id")))
                                {
                                    JSONObject achiData = jobjtmp.getJSONObject("data");
                                    JSONObject achiEnt = achiData.getJSONObject("achievement");
                                    String urlData = achiEnt.getString("url");

                                    // For <base>portal_achievement.php?id=7 the last '=' comes
                                    // just before 7. A URL without '=' is skipped.
                                    int idx = urlData.lastIndexOf("=");
                                    if (idx != -1)
                                    {
                                        String tmp = urlData.substring(idx + 1);

                                        // the achievement id follows the last '=' of the url
                                        int achiID = Integer.valueOf(tmp);
                                        earnedAchievements.add(new FBAchi(achiID));                                        
                                        Log.i(m_TAG, "User has achievement: " + achiID);
                                    }
                                }
                            }
                        }
                        
                        if (pCallbackID != -1)
                            JniLib.onRequestCompleted(pCallbackID, 0, earnedAchievements.toArray());
                    }
                    catch (JSONException e1)
                    {
                        Log.e(m_TAG, e1.getMessage());
                        if (pCallbackID != -1)
                            JniLib.onRequestCompleted(pCallbackID, -1, null);
                    }
                }
            }
        });
        
        m_Activity.runOnUiThread(new Runnable()
        {
            public void run() 
            {                    
                request.executeAsync();
            }
        });
    }
    
    /**
     * The posted task uses the achievement this call was given. Does nothing without an open
     * session, and the result is only logged.
     */
    public void deleteAchievementFromUser(final int achievement)
    {
        m_Achievement = achievement;
        
        Runnable runnable = new Runnable() 
        {
            @Override   
            public void run()
            {   
                mHandler.post(new Runnable() 
                {
                    @Override
                    public void run() 
                    {
                        if (Session.getActiveSession() == null || Session.getActiveSession().isOpened() == false)
                            return;
                        
                        Bundle fbParams = new Bundle();
                        String achURL = m_URLBase + Integer.toString(achievement) + ".html";
                        fbParams.putString("achievement", achURL);
        
                        // Unlike createAchievementForUser, no access_token parameter is added, so
                        // the request carries only the session it is built on.
                        Request deleteAchievementFromUserRequest = new Request(Session.getActiveSession(), "me/achievements", fbParams, HttpMethod.DELETE, new Request.Callback()
                        {
                            @Override
                            public void onCompleted(Response response)
                            {
                                FacebookRequestError error = response.getError();
                                
                                if (error != null)
                                {
                                    Log.e(m_TAG, "Deleting achievement from user failed: " + error.getErrorMessage());
                                }
                                else
                                {
                                    Log.i(m_TAG, "Achievement was deleted successfully.");
                                }
                            }
                        });
                        Request.executeBatchAsync(deleteAchievementFromUserRequest);
                    }
                });
            }   
        };
        
        new Thread(runnable).start();
    }

    /**
     * Registers <base><n>.html on the app's achievements path. The access token comes from
     * id.FACEBOOK_ACCESS_TOKEN instead of the session, though an open session is still required
     * because the request is built on it.
     */
    public void createAchievement(final int achievement)
    {
        m_Achievement = achievement;
        
        Runnable runnable = new Runnable() 
        {
            @Override   
            public void run()
            {   
                mHandler.post(new Runnable() 
                {
                    @Override
                    public void run() 
                    {
                        if (Session.getActiveSession() == null || Session.getActiveSession().isOpened() == false)
                            return;
                        
                        Bundle fbParams = new Bundle();
                        String achURL = m_URLBase + Integer.toString(achievement) + ".html";
                        fbParams.putString("achievement", achURL);
                        fbParams.putString("access_token", id.FACEBOOK_ACCESS_TOKEN);
                        
                        // create request
                        Request createAchievementRequest = new Request(Session.getActiveSession(), id.app_id + "/achievements", fbParams, HttpMethod.POST, new Request.Callback()
                        {
                            @Override
                            public void onCompleted(Response response)
                            {
                                FacebookRequestError error = response.getError();
                                
                                if (error != null)
                                {
                                    Log.e(m_TAG, "Creating achievement failed: " + error.getErrorMessage());
                                }
                                else
                                {
                                    Log.i(m_TAG, "Achievement was created successfully.");
                                }
                            }
                        });
                        Request.executeBatchAsync(createAchievementRequest);
                    }
                });
            }   
        };
        
        new Thread(runnable).start();
    }
    
    /**
     * Has no callback; its only output is what lands in m_AchievementIDs. A caller must let the
     * asynchronous response arrive before reading that list.
     */
    public void readAchievements()
    {
        Runnable runnable = new Runnable() 
        {
            @Override   
            public void run()
            {   
                mHandler.post(new Runnable() 
                {
                    @Override
                    public void run() 
                    {
                        if (Session.getActiveSession() == null || Session.getActiveSession().isOpened() == false)
                            return;
                        
                        Request readAchievementsRequest = new Request(Session.getActiveSession(), id.app_id + "/achievements", null, HttpMethod.GET, new Request.Callback()
                        {
                            @Override
                            public void onCompleted(Response response)
                            {
                                FacebookRequestError error = response.getError();
                                
                                if (error != null)
                                {
                                    Log.e(m_TAG, "Reading achievements failed: " + error.getErrorMessage());
                                }
                                else
                                {
                                    Log.i(m_TAG, "Achievements was successfully red.");
                                    try
                                    {
                                        GraphObject go              = response.getGraphObject();
                                        JSONArray   arr             = go.getInnerJSONObject().getJSONArray("data");
                                        
                                        Log.i(m_TAG, "The application has " + arr.length() + " achievements.");
                                        
                                        if (arr.length() > 0)
                                        {
                                            for (int i = 0; i < arr.length(); i++)
                                            {
                                                String url = arr.getJSONObject(i).getString("url");
                                                // Expects URLs of the form "<base><n>.html" as built
                                                // by createAchievement. For example, ".../17.html"
                                                // yields 17.
                                                // Other URLs, such as unlockAchievement's
                                                // "portal_achievement.php?id=<n>", are skipped.
                                                Integer id;
                                                try
                                                {
                                                    // Here the local id shadows the class of that name
                                                    // until the loop body ends. A URL without '.', or
                                                    // with its last '.' before its last '/', throws
                                                    // IndexOutOfBoundsException and is skipped.
                                                    id = Integer.parseInt(url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.')));
                                                }
                                                catch (NumberFormatException | IndexOutOfBoundsException e)
                                                {
                                                    continue;
                                                }
                                                m_AchievementIDs.add(id);
                                                Log.i(m_TAG, "Found achievementID: " + id.toString());
                                            }
                                        }
                                    }
                                    catch (JSONException e1)
                                    {
                                        Log.e(m_TAG, "Error getting JSONArray in readAchievements()");
                                    }
                                }
                            }
                        });
                        Request.executeBatchAsync(readAchievementsRequest);
                    }
                });
            }   
        };
        
        new Thread(runnable).start();
    }
    
    /**
     * Mirrors createAchievement with a DELETE on the app's achievements path, sending the same URL
     * form and token. Given the same number, it targets the URL createAchievement registered.
     */
    public void deleteAchievement(final int achievement)
    {
        m_Achievement = achievement;
        
        Runnable runnable = new Runnable() 
        {
            @Override   
            public void run()
            {   
                mHandler.post(new Runnable() 
                {
                    @Override
                    public void run() 
                    {
                        if (Session.getActiveSession() == null || Session.getActiveSession().isOpened() == false)
                            return;
                        
                        Bundle fbParams = new Bundle();
                        String achURL = m_URLBase + Integer.toString(achievement) + ".html";
                        fbParams.putString("access_token", id.FACEBOOK_ACCESS_TOKEN);
                        fbParams.putString("achievement", achURL);
                        
                        // create request
                        Request deleteAchievementRequest = new Request(Session.getActiveSession(), id.app_id + "/achievements", fbParams, HttpMethod.DELETE, new Request.Callback()
                        {
                            @Override
                            public void onCompleted(Response response)
                            {
                                FacebookRequestError error = response.getError();
                                
                                if (error != null)
                                {
                                    Log.e(m_TAG, "Deleting achievements failed: " + error.getErrorMessage());
                                }
                                else
                                {
                                    Log.i(m_TAG, "Achievement was deleted successfully.");
                                }
                            }
                        });
                        Request.executeBatchAsync(deleteAchievementRequest);
                    }
                });
            }   
        };
        
        new Thread(runnable).start();
    }
    
    /**
     * Builds the picture URL with the requested size and the session token and queues a
     * DownloadPictureToMemoryJob for it. Without an open session it reports through onJobFinished
     * with 1, not through onRequestCompleted with -1 as elsewhere.
     */
    public void getAvatar(String userId, int width, int height, int callbackID)
    {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
                        
            // The whole URL goes in as an encoded path, so userId is inserted as given. Only the
            // query parameters appended below are encoded by the builder.
            Uri.Builder builder = (new Uri.Builder())
                        .encodedPath(String.format("https://graph.facebook.com/%s/picture", userId));
            builder.appendQueryParameter("height",               String.valueOf(height));
            builder.appendQueryParameter("width",                String.valueOf(width));
            builder.appendQueryParameter("migration_overrides",  "{october_2012:true}");
            builder.appendQueryParameter("access_token",         session.getAccessToken());
            
            DownloadPictureToMemoryJob downloadJob = new DownloadPictureToMemoryJob(callbackID, -1, builder.toString());
            JniLib.getJobManager().AddJob(downloadJob);
        } else {
            JniLib.onJobFinished(callbackID, 1, null);
        }
    }
}
