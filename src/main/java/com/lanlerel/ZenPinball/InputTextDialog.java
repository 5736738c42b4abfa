/*
 * Shows a modal text prompt on the UI thread and answers the given callback ID according to the
 * button pressed.
 */
package com.lanlerel.ZenPinball;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.lanlerel.px.JniLib;

/** Asks the user for a line of text: OK answers the engine with 0 and the text; an empty text or cancel with -1. */
public class InputTextDialog
{
	private MainActivity m_Activity;

	public InputTextDialog(MainActivity activity)
	{
		m_Activity = activity;
	}

	public void Show(final String caption, final String message, final String defaultText, final int callbackID)
	{
		// The dialog is built on the UI thread, as Android views require.
		m_Activity.runOnUiThread(new Runnable() {
			public void run()
			{
				final EditText input = new EditText(m_Activity);
				input.setText(defaultText);
				// The dialog is not cancelable, so back or an outside tap cannot close it without
				// one of the buttons answering the engine.
				new AlertDialog.Builder(m_Activity).setTitle(caption).setMessage(message).setView(input).setCancelable(false)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{
							String text = input.getText().toString();
							// Empty text counts as a cancel, e.g. clearing the default text and
							// pressing OK answers -1.
							if (text.length() > 0)
								JniLib.onRequestCompleted(callbackID, 0, text);
							else
								JniLib.onRequestCompleted(callbackID, -1, null);
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{
							JniLib.onRequestCompleted(callbackID, -1, null);
						}
					})
					.show();
			}
		});
	}
}
