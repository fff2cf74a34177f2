/*
 * Schedules or cancels alarms for notifications stored through NotificationInfoUtil. Each start
 * command carries notification_action, notification_sign and optionally main_activity_path, and
 * the sign picks the stored entries together with those under sign 0. A push action gives each
 * entry a wake-up alarm at its trigger time that starts NotificationService with the text, id and
 * time. Any other action cancels the alarm and the posted notification, then drops the stored ids
 * for the sign. The stored flag to_notify records which of the two ran last.
 */
package com.pelvero.jni.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;

/**
 * 长期推送
 * 
 */
public class AlarmService extends Service implements NotificationConfig  {

	private Context context = null;
	private NotificationInfoUtil notificationInfoUtil = null;
	/**
	 * Static and set at the start of each command, before pushNotification or stopNotification use
	 * it.
	 */
	protected static AlarmManager alarmManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		context = this;
		notificationInfoUtil = NotificationInfoUtil.shareNotificationInfoUtil(context);
		super.onCreate();
	}

	/**
	 * 推送
	 * @param id
	 * @param alertBody
	 * @param triggerTime
	 * @param notifyEveryday
	 */
	private void pushNotification(long id ,String alertBody ,long triggerTime , boolean notifyEveryday , String mainActivityPath) {
		String log = String.format("推送 %d %s %d %s %s",id,alertBody,triggerTime,TimeUtil.millisecond2TimeString(triggerTime),notifyEveryday ? "每天" : "非每天");
		Intent intent = new Intent(this, NotificationService.class);
		intent.putExtra("notification_content", alertBody);
		intent.putExtra("notification_id",id);
		intent.putExtra("delay_time",triggerTime);
		if (mainActivityPath != null && mainActivityPath != "") {
			intent.putExtra("main_activity_path",mainActivityPath);
		}
		// The id is the request code, so each notification keeps its own PendingIntent and alarm;
		// FLAG_UPDATE_CURRENT lets a later push of the same id carry its new text.
		PendingIntent mAlarmSender = PendingIntent.getService(this, (int) id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// From API 19 on, both branches set one exact alarm with no repeat. Below 19 they repeat,
		// every TimeUtil.millisecondsOneDay for daily entries and every 604800000 ms otherwise.
		if (notifyEveryday) {// 判断是否是每天推送
			if(Build.VERSION.SDK_INT >=19){
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, mAlarmSender);
			}else {
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime,
						TimeUtil.millisecondsOneDay, mAlarmSender);
			}
		} else {
			if(Build.VERSION.SDK_INT >=19){
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, mAlarmSender);
			}else {
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime,
						604800000L, mAlarmSender);
			}
		}
	}
	
	/**
	 * 停止推送
	 * @param id
	 * @param alertBody
	 * @param triggerTime
	 * @param notifyEveryday
	 */
	private void stopNotification(long id,String alertBody,long triggerTime ,boolean notifyEveryday, String mainActivityPath){
		
		String log = String.format("取消推送 %d %s %d %s %s",id,alertBody,triggerTime,TimeUtil.millisecond2TimeString(triggerTime),notifyEveryday ? "每天" : "非每天");
		Log.i("cocos2d-x debug(java)",log);
		Intent intent = new Intent(this, NotificationService.class);
		intent.putExtra("notification_content", alertBody);
		intent.putExtra("notification_id",id);
		intent.putExtra("delay_time",triggerTime);
		if (mainActivityPath != null && mainActivityPath != "") {
			intent.putExtra("main_activity_path",mainActivityPath);
		}
		// PendingIntent matching ignores extras, so the same service and request code (the id)
		// find the alarm that pushNotification set.
		PendingIntent mAlarmSender = PendingIntent.getService(this, (int)id, intent,PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(mAlarmSender);
        
        NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Tag "fr_notification" with the id matches what GYNotification posts, so a notification
        // already shown is removed too.
        manager.cancel("fr_notification", (int)id);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, which the system passes when it restarts the service, does nothing.
		if (intent != null) {
			alarmManager = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
			// A missing action reads as -1, which never equals the push ordinal, so it is treated
			// as a cancel.
			int notificationAction = intent.getIntExtra("notification_action", -1);
			String mainActivityPath = intent.getStringExtra("main_activity_path");
			
			boolean isPush = (notificationAction == NotificationActionType.kPushNotification.ordinal());

			// A missing sign reads as 0, which selects only the entries stored under sign 0.
			long notificationSign = intent.getLongExtra("notification_sign", 0);
			
			ArrayList<NotificationEntity> notificationInfoList = notificationInfoUtil.getNotificationInfoList(notificationSign);
			
			for(NotificationEntity notificationEntity : notificationInfoList){
				String alertBody = notificationEntity.getAlertBody();
				long id = notificationEntity.getNotificationId();
				long triggerTime = notificationEntity.getTriggerTime();
				boolean notifyEveryday = notificationEntity.isNotifyEveryday();
				
				if (isPush) {
					
					pushNotification(id,alertBody,triggerTime,notifyEveryday , mainActivityPath);
					 
				}else {
					
					stopNotification(id,alertBody,triggerTime,notifyEveryday , mainActivityPath);
					
				}
			}
			
			
			Log.i("cocos2d-x debug(java)", " on start command for each done ");
			// A push sets to_notify. A cancel clears it and removes the stored id sets for this
			// sign and for sign 0, so a repeated cancel finds nothing to stop.
			if (isPush) {
				notificationInfoUtil.setNotifyFlag(true);
			}else {
				Log.i("cocos2d-x (java)","设置为取消推送");
				PushNotificationCenter.notificationId = -1;
				notificationInfoUtil.setNotifyFlag(false);
				notificationInfoUtil.cleanNotificationInfo(notificationSign);
			}
			
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
