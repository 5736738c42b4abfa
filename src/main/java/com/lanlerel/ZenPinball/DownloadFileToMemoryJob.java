package com.lanlerel.ZenPinball;

import android.net.Uri;

import com.lanlerel.px.JniLib;
import com.lanlerel.px.Job;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Fetches the file the game's server keeps for an app version, <server>/<appName>/<appVersion>,
 * where the server's address is the "download.server" setting. The last copy is kept in the cache
 * dir and, unless forceDownload, handed over without asking the server again.
 */
public class DownloadFileToMemoryJob extends Job
{
	private String m_AppName;
	private String m_AppVersion;
	private boolean m_ForceDownload;

	public DownloadFileToMemoryJob(int jobID, int callbackID, String appName, String appVersion, boolean forceDownload)
	{
		super(jobID, callbackID);
		m_AppName = appName;
		m_AppVersion = appVersion;
		m_ForceDownload = forceDownload;
	}

	@Override
	protected JobRunResult Run() throws Exception
	{
		File copy = new File(JniLib.getActivity().getCacheDir(), m_AppName + "_" + m_AppVersion);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!m_ForceDownload && copy.exists())
			return Copy(new FileInputStream(copy), out) ? new JobRunResult(0, out.toByteArray()) : null;
		// With no server set the URL is malformed and the job fails.
		String url = System.getProperty("download.server") + "/" + Uri.encode(m_AppName) + "/" + Uri.encode(m_AppVersion);
		if (!Download(url, out))
			return null;
		FileOutputStream cache = new FileOutputStream(copy);
		cache.write(out.toByteArray());
		cache.close();
		return new JobRunResult(0, out.toByteArray());
	}
}
