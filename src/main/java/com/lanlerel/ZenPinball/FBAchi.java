/*
 * Holds one achievement id, which is -1 when none is given.
 */
package com.lanlerel.ZenPinball;

//FACEBOOK
class FBAchi 
{

	private int mID;
	
	public FBAchi()
	{
		this.mID = -1;
	}
	
	public FBAchi(int pID)
	{
		this.mID = pID;
	}

	public int getID()
	{
		return mID;
	}
	
}
