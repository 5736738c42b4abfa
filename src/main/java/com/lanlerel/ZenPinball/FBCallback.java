/*
 * Reports success, or failure with an int error code.
 */
package com.lanlerel.ZenPinball;

//FACEBOOK
interface FBCallback 
{
	void onSuccess();
	void onFailure(int pError);
}
