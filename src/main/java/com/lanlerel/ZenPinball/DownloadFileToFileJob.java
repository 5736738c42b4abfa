package com.lanlerel.ZenPinball;

import com.lanlerel.px.Job;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Downloads url into file, keeping it only when its MD5 (hex) is fileHash; an empty hash is not
 * checked. Unless forceDownload, a present copy that matches is kept and nothing is fetched.
 */
public class DownloadFileToFileJob extends Job
{
	private String m_Url;
	private File m_File;
	private String m_FileHash;
	private boolean m_ForceDownload;

	public DownloadFileToFileJob(int jobID, int callbackID, String url, File file, String fileHash, boolean forceDownload)
	{
		super(jobID, callbackID);
		m_Url = url;
		m_File = file;
		m_FileHash = fileHash;
		m_ForceDownload = forceDownload;
	}

	@Override
	protected JobRunResult Run() throws Exception
	{
		if (!m_ForceDownload && m_File.exists() && HashMatches(m_File))
			return new JobRunResult(0, null);
		// The download goes to a side file, so a failed one leaves the old copy as it was.
		File part = new File(m_File.getPath() + ".part");
		part.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(part);
		boolean done;
		try {
			done = Download(m_Url, out);
		} finally {
			out.close();
		}
		if (!done || !HashMatches(part))
		{
			part.delete();
			return done ? new JobRunResult(-1, null) : null;
		}
		m_File.delete();
		return new JobRunResult(part.renameTo(m_File) ? 0 : -1, null);
	}

	private boolean HashMatches(File file) throws Exception
	{
		if (m_FileHash == null || m_FileHash.length() == 0)
			return true;
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(file);
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1)
			md5.update(buffer, 0, read);
		in.close();
		return String.format("%032x", new BigInteger(1, md5.digest())).equalsIgnoreCase(m_FileHash);
	}
}
