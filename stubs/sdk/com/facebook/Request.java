// Stand-in for the Facebook SDK 3.x Graph request, with the Graph service in it: a request is answered on the
// main looper from the graph in the JSON file named by the system property stub.facebook.graph (read when
// the property names another file; changes made by requests stay in memory). The file maps a path to its node, the
// signed-in user under "me" and an edge as "me/friends": {"data": [...]}; a path that starts with the
// user's id means "me". GET answers a copy (only the asked "fields", at most "limit" items), POST adds to an
// edge of a node the graph has, DELETE removes an object by id or an achievement by its url. A closed
// session, or what the graph lacks, is answered with a FacebookRequestError.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request
{
	public interface Callback
	{
		void onCompleted(Response response);
	}

	private static String s_File;
	private static JSONObject s_Graph;

	private final Session m_Session;
	private final String m_Path;
	private final Bundle m_Params;
	private final HttpMethod m_Method;
	private final Callback m_Callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
	{
		m_Session = session;
		m_Path = graphPath;
		m_Params = parameters;
		m_Method = httpMethod;
		m_Callback = callback;
	}

	public void executeAsync()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				m_Callback.onCompleted(graph(m_Session, m_Path, m_Params, m_Method));
			}
		});
	}

	public static void executeBatchAsync(Request... requests)
	{
		for (Request request : requests)
			request.executeAsync();
	}

	// The Graph service itself, answering at once; the stand-in's dialogs post through it too.
	public static Response graph(Session session, String path, Bundle params, HttpMethod method)
	{
		try
		{
			if (session == null || !session.isOpened())
				throw new FacebookException("An active access token must be used to query information about the current user.");
			JSONObject graph = load();
			JSONObject p = new JSONObject();
			if (params != null)
				for (String key : params.keySet())
					p.put(key, String.valueOf(params.get(key)));
			int query = path.indexOf('?');
			if (query != -1)
			{
				for (String pair : path.substring(query + 1).split("&"))
					p.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
				path = path.substring(0, query);
			}
			if (path.startsWith("/"))
				path = path.substring(1);
			String me = graph.has("me") ? graph.getJSONObject("me").optString("id", null) : null;
			if (me != null && (path.equals(me) || path.startsWith(me + "/")))
				path = "me" + path.substring(me.length());
			JSONObject node = graph.optJSONObject(path);
			String url = p.optString("achievement", null);
			JSONObject result = new JSONObject();

			if (method == HttpMethod.GET)
			{
				if (node == null)
					throw new FacebookException("Unknown path components: /" + path);
				List<String> fields = p.has("fields") ? Arrays.asList(p.getString("fields").split(",")) : null;
				JSONArray data = node.optJSONArray("data");
				if (data == null)
					return ok(pick(node, fields));
				JSONArray items = new JSONArray();
				for (int i = 0; i < data.length() && i < p.optInt("limit", data.length()); i++)
					items.put(pick(data.getJSONObject(i), fields));
				return ok(result.put("data", items));
			}
			else if (method == HttpMethod.POST)
			{
				String[] segments = path.split("/");
				if (segments.length != 2 || !known(graph, segments[0]))
					throw new FacebookException("Unsupported post request: /" + path);
				if (node == null)
					graph.put(path, node = new JSONObject().put("data", new JSONArray()));
				JSONArray data = node.getJSONArray("data");
				if (url != null && indexOf(data, null, url) != -1)
					throw new FacebookException("The achievement is already there: " + url);
				String id;
				int n = 0;
				do
					id = String.valueOf(++n);
				while (known(graph, id));
				JSONObject item = new JSONObject().put("id", id);
				if (url != null && segments[0].equals("me"))
					item.put("application", new JSONObject().put("id", session.getApplicationId()))
						.put("data", new JSONObject().put("achievement", new JSONObject().put("url", url)));
				else if (url != null)
					item.put("url", url);
				else
					for (Iterator<String> keys = p.keys(); keys.hasNext();)
					{
						String key = keys.next();
						if (!key.equals("access_token"))
							item.put(key, p.get(key));
					}
				data.put(item);
				return ok(result.put("id", id));
			}
			else
			{
				boolean removed;
				if (url != null)
					removed = node != null && remove(node.optJSONArray("data"), null, url);
				else
				{
					removed = graph.remove(path) != null;
					for (Iterator<String> keys = graph.keys(); !removed && keys.hasNext();)
					{
						JSONObject owner = graph.optJSONObject(keys.next());
						removed = owner != null && remove(owner.optJSONArray("data"), path, null);
					}
				}
				if (!removed)
					throw new FacebookException("Unsupported delete request: /" + path);
				return ok(result.put("success", true));
			}
		}
		catch (Exception e)
		{
			return new Response(null, new FacebookRequestError(e.getMessage()));
		}
	}

	private static JSONObject load() throws Exception
	{
		String file = System.getProperty("stub.facebook.graph");
		if (file == null)
			throw new FacebookException("No graph: the system property stub.facebook.graph names none.");
		if (!file.equals(s_File))
		{
			s_Graph = new JSONObject(new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8));
			s_File = file;
		}
		return s_Graph;
	}

	private static Response ok(JSONObject json)
	{
		return new Response(new GraphObject(json), null);
	}

	private static JSONObject pick(JSONObject object, List<String> fields) throws JSONException
	{
		JSONObject picked = new JSONObject(object.toString());
		if (fields != null)
			for (Iterator<String> keys = object.keys(); keys.hasNext();)
			{
				String key = keys.next();
				if (!fields.contains(key))
					picked.remove(key);
			}
		return picked;
	}

	// The index of the item with this id, or with this achievement url (its own or its achievement's).
	private static int indexOf(JSONArray items, String id, String url)
	{
		for (int i = 0; items != null && i < items.length(); i++)
		{
			JSONObject item = items.optJSONObject(i);
			if (item == null)
				continue;
			JSONObject data = item.optJSONObject("data");
			String itemUrl = item.optString("url", data == null || data.optJSONObject("achievement") == null ? null
				: data.optJSONObject("achievement").optString("url", null));
			if (url != null ? url.equals(itemUrl) : id.equals(item.optString("id", null)))
				return i;
		}
		return -1;
	}

	private static boolean remove(JSONArray items, String id, String url)
	{
		int i = indexOf(items, id, url);
		if (i != -1)
			items.remove(i);
		return i != -1;
	}

	// Whether the graph has a node, or an item of an edge, with this id.
	private static boolean known(JSONObject graph, String id)
	{
		boolean found = graph.has(id);
		for (Iterator<String> keys = graph.keys(); !found && keys.hasNext();)
		{
			JSONObject owner = graph.optJSONObject(keys.next());
			found = owner != null && indexOf(owner.optJSONArray("data"), id, null) != -1;
		}
		return found;
	}
}
