/*
 * Builds and shows a notification from the broadcast's Title and Desc extras, the keys
 * LocalPushNotification puts on the alarm it schedules. Tapping the notification opens
 * MainActivity with a StartFromPush extra.
 */
package com.lanlerel.ZenPinball;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.lanlerel.alienpinball.R;

public class AlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Any exception is swallowed, so a failure simply shows no notification.
		try
		{
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			Intent notificationIntent = new Intent(context, MainActivity.class);
			// The extra makes the launch bundle non-null, and LocalPushNotification.onCreate reads
			// that as a start from a notification.
			notificationIntent.putExtra("StartFromPush", "YES");
			
			// Request code is a random value from 1 to 5000.
			PendingIntent pendingintent = PendingIntent.getActivity(context, (int)(Math.random()*5000)+1, notificationIntent, 0 );
			
			int iconID = R.drawable.notification_icon_small;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				iconID = R.drawable.notification_icon;
			
			String title = intent.getStringExtra("Title");
			String desc = intent.getStringExtra("Desc");
			
	        Notification notif = builder.setContentTitle(title)
	            .setWhen(System.currentTimeMillis()).setContentText(desc)
	            .setTicker("AVP").setContentIntent(pendingintent)				
	            .setSmallIcon(iconID)
				.build();
	    
	        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        // The fixed id 0 makes each new notification replace the previous one.
	        manager.notify(0, notif); 
		}
		catch(Exception e)
		{
		
		}

		
	}
}
