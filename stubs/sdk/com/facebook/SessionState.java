// Stand-in for the Facebook SDK 3.x: the states a session passes through.
package com.facebook;

public enum SessionState
{
	CREATED, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED
}
