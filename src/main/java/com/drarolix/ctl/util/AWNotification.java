package com.drarolix.ctl.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

public class AWNotification {
	
	public static int notificationId = 1;

	public static void setApplicationBadge(int badgeCount) 
	{
		if (badgeCount == 0)
		{
			NotificationManager notificationManager =
					(NotificationManager) AWTools.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

			notificationManager.cancel(notificationId);
		}
		else 
		{
			AWTools.trace(1, "setApplicationBadge");
			
			String appName = (String) AWTools.getActivity().getPackageManager().getApplicationLabel(AWTools.getActivity().getApplicationInfo());
			
			String packageName = AWTools.getActivity().getPackageName();
			
			Resources res = AWTools.getActivity().getResources();
			
			Bitmap bm = BitmapFactory.decodeResource(AWTools.getActivity().getResources(), AWTools.getActivity().getApplicationInfo().icon);
			
			NotificationCompat.Builder builder =
				new NotificationCompat.Builder(AWTools.getActivity())
				.setLargeIcon(bm)
				.setSmallIcon(res.getIdentifier("ic_stat_notify", "drawable", packageName))
				.setContentText("" + badgeCount + (badgeCount == 1 ? " new message" : " new messages"))
		   	.setContentTitle(appName)
				.setNumber(badgeCount);
			
			// Creates an explicit intent for an Activity in your app            
			Intent resultIntent = new Intent(AWTools.getActivity(),AWTools.getActivity().getClass());
			
  		resultIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			PendingIntent resultPendingIntent =      
				PendingIntent.getActivity(AWTools.getActivity(), 0,resultIntent, 0);
				
			builder.setContentIntent(resultPendingIntent);
			NotificationManager notificationManager =
				(NotificationManager) AWTools.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
			
			notificationManager.notify(notificationId, builder.build());
		}
	}
}
