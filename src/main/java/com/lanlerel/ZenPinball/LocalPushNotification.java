/*
 * Schedules one-shot alarms that broadcast a notification intent after a delay in seconds. It also
 * records whether the activity was launched with extras. onCreate sets that flag, and
 * IsStartedFromPush reads it and clears it.
 */
package com.lanlerel.ZenPinball;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.lanlerel.px.PXService;

public class LocalPushNotification extends PXService
{	
	boolean mStartedFromPush = false; 

	@Override
	public String getServiceName() { return "LocalPushNotification"; }
	
	@Override 
	public void onCreate( Bundle savedInstanceState )
	{
		Intent intent = m_Activity.getIntent();
	    Bundle bundle = intent.getExtras();
	    
	    // Any extras at all set the flag, not only the StartFromPush extra.
	    if(bundle != null)	    	
	        mStartedFromPush = true;
	}
	
	@Override 
	public void onPause(){}
	@Override 
	public void onResume(){}
	
	
	/**
	 * Read-and-clear: after a launch from a notification, the first call returns true and later
	 * calls return false.
	 */
	public boolean IsStartedFromPush(){
		
		boolean tmp = mStartedFromPush;
		mStartedFromPush = false;
				
        return tmp;
	}
	
	public void CreateLocalPushNotification(String pTitle, String pText,int pSeconds)
	{
		
		
		AlarmManager alarmManager = (AlarmManager) m_Activity.getSystemService(Context.ALARM_SERVICE);
		
		Intent notificationIntent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
		notificationIntent.addCategory("android.intent.category.DEFAULT");
			
		notificationIntent.putExtra("Title", pTitle);
		notificationIntent.putExtra("Desc", pText);

		// Extras are ignored when Android matches intents, so the random request code from 1 to
		// 5000 keeps alarms apart. FLAG_UPDATE_CURRENT then only merges two alarms whose codes
		// happen to collide.
		PendingIntent broadcast = PendingIntent.getBroadcast(m_Activity, (int)(Math.random()*5000)+1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
		// The 1000L makes the product a long. For example, 3600 seconds adds 3,600,000 ms.
		long futureInMillis = System.currentTimeMillis() + pSeconds*1000L;
		
		// Picks the alarm call by API level: set before KitKat, setExact from KitKat up to M, and
		// setExactAndAllowWhileIdle from M so the alarm can fire during Doze.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)   
		{
			alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, broadcast);
		}
		else if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, futureInMillis, broadcast);
		}
	    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
	    {
				alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, futureInMillis, broadcast);
		}
		
	}
	

	
}
