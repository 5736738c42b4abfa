/*
 * User record with public, writable fields. The two-argument constructor sets the token to "no
 * token", both argument constructors log the name at error level, and the no-argument one leaves
 * every field null.
 */
package com.lanlerel.ZenPinball;

import android.util.Log;

//FACEBOOK
class FBUser
{
	public String mID;
	public String mName;
	public String mAuthToken;
	public String mUserInfoJson;
	public String mAppUserIdJson;
	
	public FBUser(String pID, String pName)
	{
		this.mID = pID;
		this.mName = pName;
		this.mAuthToken = "no token";
		Log.e("asd", pName);
	}
	
	public FBUser(String pID, String pName, String pAuthToken)
	{
		this.mID = pID;
		this.mName = pName;
		this.mAuthToken = pAuthToken;
		Log.e("asd", pName);
	}
	
	public FBUser(){}

}
