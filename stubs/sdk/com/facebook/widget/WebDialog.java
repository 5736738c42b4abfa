// Stand-in for the Facebook SDK 3.x web dialogs (feed and requests): once shown, the user acts on the main
// looper as the system property stub.facebook.dialog says at that moment: close (the "x": a
// FacebookOperationCanceledException), cancel (the page's cancel: an empty result), else the user posts.
// A feed post goes to the graph's "me/feed"; a request goes to "<id>/apprequests" of each id in "to" (else of
// each of the user's friends), holding the dialog's other parameters. A Graph error comes back as a
// FacebookException.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebDialog
{
	public interface OnCompleteListener
	{
		void onComplete(Bundle values, FacebookException error);
	}

	public static class Builder
	{
		final Session m_Session;
		final Bundle m_Params;
		final boolean m_Requests;
		OnCompleteListener m_Listener;

		Builder(Session session, Bundle params, boolean requests)
		{
			m_Session = session;
			m_Params = params;
			m_Requests = requests;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener)
		{
			m_Listener = listener;
			return this;
		}

		public WebDialog build()
		{
			return new WebDialog(this);
		}
	}

	public static class FeedDialogBuilder extends Builder
	{
		public FeedDialogBuilder(Context context, Session session, Bundle params)
		{
			super(session, params, false);
		}
	}

	public static class RequestsDialogBuilder extends Builder
	{
		public RequestsDialogBuilder(Context context, Session session, Bundle params)
		{
			super(session, params, true);
		}
	}

	private final Builder m_Builder;

	private WebDialog(Builder builder)
	{
		m_Builder = builder;
	}

	public void show()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				String action = System.getProperty("stub.facebook.dialog", "");
				Bundle values = new Bundle();
				FacebookException error = null;
				if (action.equals("close"))
					error = new FacebookOperationCanceledException("User canceled the dialog.");
				else if (!action.equals("cancel"))
				{
					try
					{
						post(values);
					}
					catch (FacebookException e)
					{
						error = e;
					}
					catch (JSONException e)
					{
						error = new FacebookException(e.getMessage());
					}
				}
				m_Builder.m_Listener.onComplete(error == null ? values : null, error);
			}
		});
	}

	private void post(Bundle values) throws JSONException
	{
		Bundle params = new Bundle(m_Builder.m_Params);
		if (!m_Builder.m_Requests)
		{
			values.putString("post_id", send("me/feed", params, HttpMethod.POST).getString("id"));
			return;
		}
		List<String> to = new ArrayList<String>();
		if (params.containsKey("to"))
			to.addAll(Arrays.asList(params.getString("to").split(",")));
		else
		{
			JSONArray friends = send("me/friends", null, HttpMethod.GET).getJSONArray("data");
			for (int i = 0; i < friends.length(); i++)
				to.add(friends.getJSONObject(i).getString("id"));
		}
		params.remove("to");
		for (int i = 0; i < to.size(); i++)
		{
			values.putString("request", send(to.get(i) + "/apprequests", params, HttpMethod.POST).getString("id"));
			values.putString("to[" + i + "]", to.get(i));
		}
	}

	private JSONObject send(String path, Bundle params, HttpMethod method)
	{
		Response response = Request.graph(m_Builder.m_Session, path, params, method);
		if (response.getError() != null)
			throw new FacebookException(response.getError().getErrorMessage());
		return response.getGraphObject().getInnerJSONObject();
	}
}
