// Stand-in for the Facebook SDK 3.x session, with Facebook's login in it: the user answers a login on the
// main looper, as the system property stub.facebook.login says at that moment (cancel, fail, else the user
// signs in and grants what was asked). An opened login is kept in the app's preferences until its token is
// cleared, and openActiveSessionFromCache opens it again without asking. The application id is the
// manifest's meta-data com.facebook.sdk.ApplicationId.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session
{
	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest
	{
		StatusCallback m_Callback;
		List<String> m_Permissions = new ArrayList<String>();

		public OpenRequest(Activity activity) {}

		public OpenRequest setCallback(StatusCallback callback)
		{
			m_Callback = callback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions)
		{
			m_Permissions = permissions;
			return this;
		}

		// The stand-in's login asks the user the same way for every behaviour.
		public OpenRequest setLoginBehavior(SessionLoginBehavior behavior)
		{
			return this;
		}
	}

	public static class NewPermissionsRequest extends OpenRequest
	{
		public NewPermissionsRequest(Activity activity, List<String> permissions)
		{
			super(activity);
			setPermissions(permissions);
		}

		// No activity is started for the stand-in's login, so the code is not needed.
		public NewPermissionsRequest setRequestCode(int requestCode)
		{
			return this;
		}
	}

	private static final String PREFS = "com.facebook.stub.session";
	private static Session s_Active;

	private final Context m_Context;
	private final String m_AppId;
	private SessionState m_State = SessionState.CREATED;
	private String m_Token;
	private final List<String> m_Permissions = new ArrayList<String>();

	public Session(Context context)
	{
		m_Context = context;
		Bundle meta = null;
		try
		{
			meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		}
		catch (PackageManager.NameNotFoundException e) {}
		m_AppId = meta == null ? null : meta.getString("com.facebook.sdk.ApplicationId");
	}

	public static Session getActiveSession()
	{
		return s_Active;
	}

	public static void setActiveSession(Session session)
	{
		s_Active = session;
	}

	public static Session openActiveSessionFromCache(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (!prefs.contains("token"))
			return null;
		Session session = new Session(context);
		session.m_Token = prefs.getString("token", null);
		session.m_State = SessionState.OPENED;
		setActiveSession(session);
		return session;
	}

	public boolean isOpened()
	{
		return m_State == SessionState.OPENED || m_State == SessionState.OPENED_TOKEN_UPDATED;
	}

	public String getAccessToken()
	{
		return m_Token;
	}

	public String getApplicationId()
	{
		return m_AppId;
	}

	public List<String> getPermissions()
	{
		return m_Permissions;
	}

	public void openForRead(OpenRequest request)
	{
		login(request, SessionState.OPENED);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request)
	{
		login(request, SessionState.OPENED_TOKEN_UPDATED);
	}

	// The stand-in's login does not go through an activity, so no result belongs to it.
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}

	public void close()
	{
		m_State = SessionState.CLOSED;
	}

	public void closeAndClearTokenInformation()
	{
		m_Context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
		m_Token = null;
		m_Permissions.clear();
		m_State = SessionState.CLOSED;
	}

	private void login(final OpenRequest request, final SessionState opened)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				String answer = System.getProperty("stub.facebook.login", "");
				Exception exception = null;
				if (answer.equals("cancel"))
					exception = new FacebookOperationCanceledException("User canceled log in.");
				else if (answer.equals("fail"))
					exception = new FacebookException("Log in attempt failed.");
				if (exception == null)
				{
					m_Token = UUID.randomUUID().toString();
					m_Permissions.addAll(request.m_Permissions);
					m_State = opened;
					m_Context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("token", m_Token).apply();
				}
				else if (!isOpened())
					m_State = SessionState.CLOSED_LOGIN_FAILED;
				request.m_Callback.call(Session.this, m_State, exception);
			}
		});
	}
}
