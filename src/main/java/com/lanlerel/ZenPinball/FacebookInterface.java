/*
 * Exposes Facebook operations under the type name "Facebook". Most methods forward unchanged to
 * the FacebookHandler service fetched at registration, passing callback ids through so the handler
 * can report results. register must be called before any forwarding method. The achievement prefix
 * and access token getters return fixed strings without asking the handler.
 */
package com.lanlerel.ZenPinball;

import com.lanlerel.px.PXActivity;
import com.lanlerel.px.PXInterface;

public class FacebookInterface extends PXInterface
{	
	/**
	 * Stays null until register. Any forwarding call before that throws NullPointerException.
	 */
	private FacebookHandler m_Handler = null;

	@Override
	public String getTypeName() { return "Facebook"; }
	
	@Override
	public void register( PXActivity iActivity )
	{
		m_Activity = iActivity;
		// The cast assumes the activity's "Facebook" service is a FacebookHandler; any other type
		// throws ClassCastException here.
		m_Handler = (FacebookHandler)(m_Activity.getService("Facebook"));
	}
	

	
	public boolean isConnected(){return m_Handler.isConnected();}
	public void logoutAfterStart(){m_Handler.logoutAfterStart();}
	public void login(int pCallbackID, boolean pTrySilent, String userInfoExtraParam){m_Handler.login(pCallbackID, pTrySilent, userInfoExtraParam);}
	public void logout(){m_Handler.logout();}

	public void getAppRequestList(int pCallbackID){m_Handler.getAppRequestList(pCallbackID);}
	
	public void postStatus(String pName, String pLink, String pLinkText, String pLinkDescription, String pPictureUrl, int pCallbackID) {m_Handler.postStatus(pName, pLink, pLinkText, pLinkDescription, pPictureUrl, pCallbackID);}
	public void postRequest(String pTxtAttachment, int pRequestID,
			int pData, String pTxtTo) 	{m_Handler.postRequest(pTxtAttachment, pRequestID, pData, pTxtTo);}

	public void getUserData(int pCallbackID) {m_Handler.getUserData(pCallbackID);}

	public void getFriends(int pFilter, int pLimit, int pCallbackID) {m_Handler.getFriends(pFilter, pLimit, pCallbackID);}
	public void deleteRequest(String pRequestID) {m_Handler.deleteRequest(pRequestID);}
	public void getAvatar(String pUserID, int width, int height, int pCallbackID) {m_Handler.getAvatar(pUserID, width, height, pCallbackID);}

	public void createAchievementForUser(int achievement){m_Handler.createAchievementForUser(achievement);}
	public void getUserAchievements(int pCallbackID){m_Handler.getUserAchievements(pCallbackID);}
	public void deleteAchievementFromUser(int achievement) {m_Handler.deleteAchievementFromUser(achievement);}
	public void createAchievement(int achievement) {m_Handler.createAchievement(achievement);}
	public void readAchievements(){m_Handler.readAchievements();}
	public void deleteAchievement(int achievement){m_Handler.deleteAchievement(achievement);}
	
	public void unlockAchievement(int pAchievementID, int pCallbackID){m_Handler.unlockAchievement(pAchievementID, pCallbackID);}
	/**
	 * Returns a constant and never consults the handler.
	 */
	public String getAchievementPreFix() {return "INVALID_ACHIEVEMENT_PREFIX";}
	
	public String getAccessToken(){return "INVALID_ACCESS_TOKEN";}



}
