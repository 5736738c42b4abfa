package com.lanlerel.px;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A message box with one button, shown when run on the UI thread. okStatus is the button's text
 * (the system's OK when not given); pressing it answers the engine with 0.
 */
public class SystemMsgBox implements Runnable
{
	private int m_CallbackID;
	private String m_Title;
	private String m_Message;
	private String m_OkStatus;

	public SystemMsgBox(int callbackID, String title, String message)
	{
		this(callbackID, title, message, null);
	}

	public SystemMsgBox(int callbackID, String title, String message, String okStatus)
	{
		m_CallbackID = callbackID;
		m_Title = title;
		m_Message = message;
		m_OkStatus = okStatus;
	}

	public void run()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(JniLib.getActivity()).setTitle(m_Title).setMessage(m_Message).setCancelable(false);
		DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				JniLib.onRequestCompleted(m_CallbackID, 0, null);
			}
		};
		if (m_OkStatus != null)
			builder.setPositiveButton(m_OkStatus, onOk);
		else
			builder.setPositiveButton(android.R.string.ok, onOk);
		builder.show();
	}
}
