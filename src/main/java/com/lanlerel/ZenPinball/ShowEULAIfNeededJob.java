package com.lanlerel.ZenPinball;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanlerel.px.JniLib;

/**
 * Shows the EULA, when it has not been accepted yet, with header as title and body as text. OK
 * accepts it (MainActivity.OnEULAAccepted), the decodeUrl button opens the full text in the
 * browser and shows the EULA again, the decline button answers the engine with -1.
 */
public class ShowEULAIfNeededJob implements Runnable
{
	private static final String PREFS = "EULA";
	private static final String ACCEPTED = "accepted";
	/** The request OnEULAAccepted answers, -1 when none waits. */
	static int s_CallbackID = -1;

	private String m_Header;
	private String m_Body;
	private String m_DecodeUrl;
	private String m_Decline;

	public ShowEULAIfNeededJob(int callbackID, String header, String body, String decodeUrl, String decline)
	{
		s_CallbackID = callbackID;
		m_Header = header;
		m_Body = body;
		m_DecodeUrl = decodeUrl;
		m_Decline = decline;
	}

	public static boolean NeedToShowEULA(Activity activity)
	{
		return !activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(ACCEPTED, false);
	}

	static void SetAccepted(Activity activity)
	{
		activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(ACCEPTED, true).commit();
	}

	/** Answers the waiting request, if any. */
	static void Answer(int status)
	{
		if (s_CallbackID != -1)
			JniLib.onRequestCompleted(s_CallbackID, status, null);
		s_CallbackID = -1;
	}

	public void run()
	{
		final MainActivity activity = (MainActivity) JniLib.getActivity();
		if (!NeedToShowEULA(activity))
			return;
		new AlertDialog.Builder(activity).setTitle(m_Header).setMessage(m_Body).setCancelable(false)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					activity.OnEULAAccepted(false);
				}
			})
			.setNeutralButton(m_DecodeUrl, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					JniLib.ShowEULAInBrowser();
					run();
				}
			})
			.setNegativeButton(m_Decline, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					Answer(-1);
				}
			})
			.show();
	}
}
