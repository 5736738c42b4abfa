// Stand-in for the Facebook SDK 3.x: the user cancelled a login or closed a dialog.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException
{
	public FacebookOperationCanceledException(String message)
	{
		super(message);
	}
}
