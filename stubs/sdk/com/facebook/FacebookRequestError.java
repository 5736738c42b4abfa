// Stand-in for the Facebook SDK 3.x: the error a Graph request got back.
package com.facebook;

public class FacebookRequestError
{
	private final String m_Message;

	FacebookRequestError(String message)
	{
		m_Message = message;
	}

	public String getErrorMessage()
	{
		return m_Message;
	}
}
