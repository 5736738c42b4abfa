package com.lanlerel.px;

import com.lanlerel.ZenPinball.JobRunResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the engine's jobs. Process, run by JniLib.preStep on the GL thread, starts new jobs,
 * ticks running ones and reports finished ones, so the engine hears of them on that thread.
 */
public class JobManager
{
	private final List<Job> m_Jobs = new ArrayList<Job>();

	public synchronized void AddJob(Job job)
	{
		m_Jobs.add(job);
	}

	/** The job stops at its next read and the engine hears nothing more of it. */
	public synchronized void CancelJob(int jobID)
	{
		for (Iterator<Job> it = m_Jobs.iterator(); it.hasNext();)
		{
			Job job = it.next();
			if (job.m_JobID == jobID)
			{
				job.m_Cancelled = true;
				it.remove();
			}
		}
	}

	public void Process()
	{
		Job[] jobs;
		synchronized (this) {
			jobs = m_Jobs.toArray(new Job[0]);
		}
		for (Job job : jobs)
		{
			if (!job.m_Started)
				job.Start();
			JobRunResult result = job.m_Result;
			if (result == null)
			{
				JniLib.onJobTick(job.m_JobID, job);
				continue;
			}
			synchronized (this) {
				if (!m_Jobs.remove(job))
					continue;
			}
			JniLib.onJobFinished(job.m_JobID, job.m_CallbackID, result);
		}
	}
}
