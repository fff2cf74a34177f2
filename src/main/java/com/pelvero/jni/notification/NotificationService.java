/*
 * Started service that shows one notification from its start intent's extras (content, id, main
 * activity path) through GYNotification and then stops itself. It allows no binding, since onBind
 * returns null.
 */
package com.pelvero.jni.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 闹钟到时展示推送
 */
public class NotificationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String content = intent.getStringExtra("notification_content");
			// A missing id reads as 0; the int cast keeps only the low 32 bits.
			long id = intent.getLongExtra("notification_id", 0);
			String mainActivityPath = intent.getStringExtra("main_activity_path");
			GYNotification.shareNotification(this).showNotification(mainActivityPath, content, (int) id);
		}
		// stopSelf(startId) stops only if no newer start has arrived. START_NOT_STICKY means the
		// system won't recreate the service after a kill unless new starts are pending.
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
