package com.lanlerel.px;

import com.lanlerel.ZenPinball.JobRunResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A piece of work the JobManager starts on a thread of its own. While it runs the engine hears
 * onJobTick with its progress; its JobRunResult goes to onJobFinished once it has ended.
 */
public abstract class Job
{
	protected int m_JobID;
	protected int m_CallbackID;
	/** Bytes transferred so far, and the total (-1 while unknown). */
	protected volatile long m_Done = 0;
	protected volatile long m_Size = -1;
	volatile boolean m_Cancelled = false;
	volatile JobRunResult m_Result = null;
	boolean m_Started = false;

	public Job(int jobID, int callbackID)
	{
		m_JobID = jobID;
		m_CallbackID = callbackID;
	}

	/** The blocking work. Returns null only when the job was cancelled; a throw is a failure. */
	protected abstract JobRunResult Run() throws Exception;

	void Start()
	{
		m_Started = true;
		new Thread(new Runnable() {
			public void run()
			{
				JobRunResult result;
				try {
					result = Run();
				} catch (Exception e) {
					result = new JobRunResult(-1, null);
				}
				m_Result = result;
			}
		}).start();
	}

	/** Copies in to out, counting the bytes; false if the job was cancelled on the way. */
	protected boolean Copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[8192];
		int read;
		while (!m_Cancelled && (read = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, read);
			m_Done += read;
		}
		in.close();
		return !m_Cancelled;
	}

	/** Copies the body of an HTTP GET of url to out. Any answer but 200 throws. */
	protected boolean Download(String url, OutputStream out) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			m_Size = connection.getContentLength();
			return Copy(connection.getInputStream(), out);
		} finally {
			connection.disconnect();
		}
	}
}
