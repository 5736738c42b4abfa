/*
 * A job that downloads the bytes at a URL into memory and hands them over with status 0, or
 * returns null when the download fails.
 */
package com.lanlerel.ZenPinball;

import com.lanlerel.px.Job;

import java.io.ByteArrayOutputStream;

/** Fetches a picture from url into memory. */
public class DownloadPictureToMemoryJob extends Job
{
	private String m_Url;

	public DownloadPictureToMemoryJob(int jobID, int callbackID, String url)
	{
		super(jobID, callbackID);
		m_Url = url;
	}

	@Override
	protected JobRunResult Run() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		return Download(m_Url, out) ? new JobRunResult(0, out.toByteArray()) : null;
	}
}
