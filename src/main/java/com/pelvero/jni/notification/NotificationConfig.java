/*
 * Groups two enums for notifications: repeat interval (day or week) and action (push or stop).
 */
package com.pelvero.jni.notification;

public interface NotificationConfig {

	enum IntervalTriggerType {
		kIntervalDay,
		kIntervalWeek
	}

	enum NotificationActionType {
		kPushNotification,
		kStopNotification
	}
}
