/*
 * Read-only friend record of id and name, both empty strings by default.
 */
package com.lanlerel.ZenPinball;

//FACEBOOK
class FBFriend
{

	private String mID;
	private String mName;

	public FBFriend()
	{
		this.mID = "";
		this.mName = "";
	}
	
	public FBFriend(String pID, String pName)
	{
		this.mID = pID;
		this.mName = pName;
	}

	public String getID()
	{
		return mID;
	}
	
	public String getName()
	{
		return mName;
	}
}
