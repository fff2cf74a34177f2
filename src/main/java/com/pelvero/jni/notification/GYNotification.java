/*
 * Posts one notification titled with the app's label; tapping it opens the activity class named by
 * fullClassName, or a default class when that is null or empty. The context is captured by the
 * first shareNotification call only. On Android O and later a high-importance channel is created
 * first, and older versions build through NotificationCompat. AlarmService cancels a notification
 * by the tag "fr_notification" and the given id it is posted under.
 */
package com.pelvero.jni.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.pelvero.LogUtil;

public class GYNotification implements NotificationConfig {
	
	private static GYNotification sInstance = null;
	private static Context mNotificationService ;
	
	public static GYNotification shareNotification(Context context){
		if (sInstance == null) {
			sInstance = new GYNotification();
			// Later calls ignore their context argument, since only the first one is stored.
			mNotificationService = context;
		}
		return sInstance;
	}
	
	public void showNotification(String fullClassName,String contentMessage,int id){
	    
	    /*** 推送展示 ***/
	    String className = "com.pelvero.GYActivity";
	    if (fullClassName != null && !fullClassName.isEmpty()) {
			className = fullClassName;
		}
	    
	    LogUtil.LOGE("推送包名：%s 路径:%s",className,fullClassName);
	    
	    String name = "双生幻想";
	    ApplicationInfo applicationInfo = mNotificationService.getApplicationInfo();
	    try {
			// The hard-coded name stays when the label resource can't be read, for example when
			// labelRes is 0.
			name = mNotificationService.getResources().getString(applicationInfo.labelRes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
	    //点击打开Activity
	    Class c = null;
	    try {
	        // An unknown class name returns here, so nothing is posted.
	        c = Class.forName(className);
	    } catch (ClassNotFoundException e) {
	        e.printStackTrace();
	        return;
        }
	    
	    NotificationManager notificationManager = (NotificationManager) mNotificationService.getSystemService(mNotificationService.NOTIFICATION_SERVICE);
	    Intent intent = new Intent(mNotificationService, c);
	    
	    // Request code 0 is shared by every call, so notifications that open the same class reuse
	    // one PendingIntent.
	    PendingIntent pendingIntent = PendingIntent.getActivity(mNotificationService, 0,
	            intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    try {
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	            // Creating a channel whose id already exists adds no second one, so calling this
	            // on every post keeps a single channel.
	            NotificationChannel channel = new NotificationChannel("channelidg1", "channelnameg1", NotificationManager.IMPORTANCE_HIGH);
	            notificationManager.createNotificationChannel(channel);
	            Notification.Builder builder = new Notification.Builder(mNotificationService, "channelidg1");
	            builder.setContentTitle(name).setContentText(contentMessage)
	                    .setSmallIcon(applicationInfo.icon)
	                    .setContentIntent(pendingIntent).setAutoCancel(true);
	            Notification notification = null;
	            if (notificationManager != null) {
	                notification  = builder.build();
	    
	                // A later post with the same tag and id replaces the one shown.
	                notificationManager.notify("fr_notification", id, notification);
	            }
    
	        } else {
	            NotificationCompat.Builder builder = new NotificationCompat.Builder(mNotificationService);
	            builder.setContentTitle(name).setContentText(contentMessage)
	                    .setSmallIcon(applicationInfo.icon)
	                    .setContentIntent(pendingIntent).setAutoCancel(true);
	            Notification notification = null;
	            if (notificationManager != null) {
	                notification  = builder.build();
	    
	                notificationManager.notify("fr_notification", id, notification);
	            }
    
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
}
