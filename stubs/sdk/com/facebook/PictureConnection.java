// Stand-in for Facebook's picture service, reached through the device's network: a GET of
// graph.facebook.com/<id>/picture answers the image file that the user's node in the graph file named by the
// system property stub.facebook.graph names as "picture" (resolved beside the graph file; the signed-in
// user's id means "me"). A user the graph lacks, or one without a picture, is answered with 404.
package com.facebook;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureConnection extends HttpURLConnection
{
	private byte[] m_Body;

	public PictureConnection(URL url)
	{
		super(url);
	}

	@Override
	public void connect() throws IOException
	{
		if (connected)
			return;
		Path file = new File(System.getProperty("stub.facebook.graph")).toPath();
		String[] path = url.getPath().split("/");
		try
		{
			JSONObject graph = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
			JSONObject me = graph.optJSONObject("me");
			JSONObject user = path.length != 3 || !path[2].equals("picture") ? null
				: me != null && path[1].equals(me.optString("id")) ? me : graph.optJSONObject(path[1]);
			Path image = user == null || !user.has("picture") ? null : file.resolveSibling(user.getString("picture"));
			responseCode = image != null && Files.isRegularFile(image) ? HTTP_OK : HTTP_NOT_FOUND;
			m_Body = responseCode == HTTP_OK ? Files.readAllBytes(image) : null;
		}
		catch (JSONException e)
		{
			throw new IOException(e);
		}
		connected = true;
	}

	@Override
	public int getResponseCode() throws IOException
	{
		connect();
		return responseCode;
	}

	@Override
	public InputStream getInputStream() throws IOException
	{
		if (getResponseCode() != HTTP_OK)
			throw new FileNotFoundException(url.toString());
		return new ByteArrayInputStream(m_Body);
	}

	@Override
	public void disconnect()
	{
	}

	@Override
	public boolean usingProxy()
	{
		return false;
	}
}
