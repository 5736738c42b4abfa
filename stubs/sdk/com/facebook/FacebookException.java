// Stand-in for the Facebook SDK 3.x: a failed login, dialog or request.
package com.facebook;

public class FacebookException extends RuntimeException
{
	public FacebookException(String message)
	{
		super(message);
	}
}
