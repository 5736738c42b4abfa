package com.lanlerel.ZenPinball;

/** What the engine gets from onJobFinished: 0 on success or -1 on failure, and the bytes fetched. */
public class JobRunResult
{
	public int m_Status;
	public byte[] m_Data;

	public JobRunResult(int status, byte[] data)
	{
		m_Status = status;
		m_Data = data;
	}
}
