/*
 * Error value with a code and message: "Unknown" when only a code is given, code 0 when only a
 * message is given.
 */
package com.lanlerel.ZenPinball;

//FACEBOOK
class FBError
{
	public int mErrorCode;
	public String mErrorMessage;
	
	public FBError(int pErrorCode)
	{
		this.mErrorCode = pErrorCode;
		this.mErrorMessage = "Unknown";
	}
	
	public FBError(String pErrorMessage)
	{
		this.mErrorCode = 0;
		this.mErrorMessage = pErrorMessage;
	}
}
