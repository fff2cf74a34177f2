/*
 * Mutable holder for one notification: its text, a numeric id, a trigger time and a daily-repeat
 * flag. It has only getters and setters and no validation; all fields start at Java defaults
 * (null, 0, false).
 */
package com.pelvero.jni.notification;

public class NotificationEntity {

	private String alertBody;
	/**
	 * Held as a long, while NotificationService narrows the id it receives to int.
	 */
	private long notificationId;
	private long triggerTime;
	private boolean notifyEveryday;

	public String getAlertBody() {
		return alertBody;
	}

	public void setAlertBody(String alertBody) {
		this.alertBody = alertBody;
	}

	public long getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(long notificationId) {
		this.notificationId = notificationId;
	}

	public long getTriggerTime() {
		return triggerTime;
	}

	public void setTriggerTime(long triggerTime) {
		this.triggerTime = triggerTime;
	}

	public boolean isNotifyEveryday() {
		return notifyEveryday;
	}

	public void setNotifyEveryday(boolean notifyEveryday) {
		this.notifyEveryday = notifyEveryday;
	}
}
