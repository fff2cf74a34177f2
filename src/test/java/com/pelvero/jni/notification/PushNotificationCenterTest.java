/*
 * Tests local notification scheduling from request to display. Requests go through
 * PushNotificationCenter, AlarmService turns them into AlarmManager alarms, each alarm's intent
 * starts NotificationService, which posts the notification, and removal clears alarms, shown
 * notifications and stored ids. It also checks the stored-id format in shared preferences and
 * TimeUtil's week-day, quiet-window and day-of-week rules. Cached singletons, the static
 * notification id and the native call counter are reset before each test so every test starts from
 * an empty state.
 */
package com.pelvero.jni.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.pelvero.GYActivity;
import com.pelvero.NativeHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.pelvero", shadows = PushNotificationCenterTest.NativePush.class)
public class PushNotificationCenterTest {

	/**
	 * Replaces the native push method with a counter, so the test sees how often the switch to the
	 * background reaches native code.
	 */
	@Implements(PushNotificationCenter.class)
	public static class NativePush {
		static int calls;

		@Implementation
		protected static void nativePushNotification() {
			calls++;
		}
	}

	private Application app;

	@Before
	public void setUp() {
		// Instrumented code reads the shadow clock, which starts in 1970; TimeUtil mixes it with new Date().
		SystemClock.setCurrentTimeMillis(new Date().getTime());
		// Clears the cached singletons by reflection so each test builds fresh ones against its
		// own application.
		ReflectionHelpers.setStaticField(NotificationInfoUtil.class, "sInstance", null);
		ReflectionHelpers.setStaticField(GYNotification.class, "sInstance", null);
		PushNotificationCenter.notificationId = -1;
		NativePush.calls = 0;
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void notificationsScheduledShownAndRemoved() {
		ActivityController<GYActivity> game = Robolectric.buildActivity(GYActivity.class).setup();
		PushNotificationCenter.addLocalNotificationAtNextTime("20:00:00", "体力已满", "", 1);
		PushNotificationCenter.addLocalNotificationSinceTime(3600, "建筑完成", 1);

		// Pausing the game sends it to the background; the resulting native call is queued and
		// only runs once the GL thread is drained.
		game.pause();
		NativeHost.runGLThread();
		assertEquals("switchToBackstage reaches the native side", 1, NativePush.calls);

		// active(1) starts AlarmService, and runAlarmService runs it synchronously so the alarms
		// exist before they are inspected.
		PushNotificationCenter.active(1);
		runAlarmService();
		List<ScheduledAlarm> alarms = shadowOf(alarmManager()).getScheduledAlarms();
		assertEquals(2, alarms.size());
		HashSet<String> texts = new HashSet<>();
		for (ScheduledAlarm alarm : alarms) {
			Intent fired = shadowOf(alarm.operation).getSavedIntent();
			assertEquals(NotificationService.class.getName(), fired.getComponent().getClassName());
			// Each alarm is set to fire at the delay_time extra carried by its own intent.
			assertEquals(fired.getLongExtra("delay_time", 0), alarm.triggerAtTime);
			// Starting NotificationService by hand with the saved intent plays the part of the
			// alarm firing.
			Robolectric.buildService(NotificationService.class, fired).create().startCommand(0, 1);
		}
		for (Notification shown : shadowOf(notificationManager()).getAllNotifications()) {
			// Every notification carries the title "GdGame" and, when tapped, opens GYActivity;
			// the texts are collected to compare as a set, since alarm order is not fixed.
			assertEquals("GdGame", shown.extras.getString(Notification.EXTRA_TITLE));
			texts.add(shown.extras.getString(Notification.EXTRA_TEXT));
			assertEquals(GYActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		}
		assertEquals(new HashSet<>(Arrays.asList("体力已满", "建筑完成")), texts);

		// The game is resumed before removal, and AlarmService is run again so the cancellations
		// actually happen.
		game.resume();
		PushNotificationCenter.removeAllNotificationForLua(1);
		runAlarmService();
		assertEquals(0, shadowOf(alarmManager()).getScheduledAlarms().size());
		assertEquals(0, shadowOf(notificationManager()).size());
		assertTrue(NotificationInfoUtil.shareNotificationInfoUtil(app).getNotificationIds(1).isEmpty());
	}

	@Test
	public void storedIdsKeepTheirFormatAndCleanUpBySign() {
		NotificationInfoUtil util = NotificationInfoUtil.shareNotificationInfoUtil(app);
		util.handleNotificationId(2, 400);
		util.saveNotificationIds(false);
		// Ids are stored as a JSON object mapping the sign to a bracketed id list written as a
		// string, with each group followed by "&".
		assertEquals("{\"2\":\"[400]\"}&", app.getSharedPreferences("notification_info_preferences", Context.MODE_PRIVATE)
				.getString("notification_info_list", null));

		// Ids under sign 0 are shared: after saving with true, id 7 shows up under both sign 2 and
		// sign 3.
		util.handleNotificationId(0, 7);
		util.handleNotificationId(3, 601);
		util.saveNotificationIds(true);
		assertEquals(new HashSet<>(Arrays.asList(400L, 7L)), util.getNotificationIds(2));
		assertEquals(new HashSet<>(Arrays.asList(601L, 7L)), util.getNotificationIds(3));

		// Cleaning sign 2 also removes the shared id 7 from sign 3, leaving only 601 there.
		util.cleanNotificationInfo(2);
		assertTrue(util.getNotificationIds(2).isEmpty());
		assertEquals(new HashSet<>(Arrays.asList(601L)), util.getNotificationIds(3));
		// Of the three "&"-separated segments, one of which is not JSON, the parsed map ends up
		// with a single entry.
		assertEquals(1, util.getNotificationIdMap("{\"5\":\"[1,2]\"}&bad&{\"6\":\"[3]\"}").size());
	}

	@Test
	public void timeRules() {
		long now = new Date().getTime();
		SimpleDateFormat clock = new SimpleDateFormat("HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		// For each week day from 1 to 7, where 1 is Monday and 7 is Sunday, the next 12:30 on that
		// day must fall within the coming week.
		for (int weekDay = 1; weekDay <= 7; weekDay++) {
			long at = TimeUtil.weekDayToMilliSecond("12:30:00", String.valueOf(weekDay));
			cal.setTimeInMillis(at);
			// (DAY_OF_WEEK + 5) % 7 + 1 maps Calendar's Sunday=1 to Saturday=7 onto Monday=1 to
			// Sunday=7: Sunday gives (1+5)%7+1 = 7, Monday gives (2+5)%7+1 = 1.
			assertEquals(weekDay, (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
			assertEquals("12:30:00", clock.format(new Date(at)));
			// The one-second allowance covers a result for today's 12:30 computed a moment after
			// now was taken.
			assertTrue(at > now - 1000 && at <= now + 7 * TimeUtil.millisecondsOneDay);
		}

		// Date and time are written together with no separator, which is the form time2milliSecond
		// parses.
		long start = TimeUtil.time2milliSecond("2024-06-0522:00:00");
		long end = TimeUtil.time2milliSecond("2024-06-0606:00:00");
		// With a quiet window starting at 22:00 and lasting 8 hours, times before 22:00 or after
		// 06:00 stay as given, while times inside the window move to its 06:00 end; 5400000 ms is
		// 90 minutes and 3600000 ms is one hour.
		assertEquals(start - 1000, TimeUtil.getPlanTriggerTime(start - 1000, "22:00:00", 8));
		assertEquals(end, TimeUtil.getPlanTriggerTime(start, "22:00:00", 8));
		assertEquals(end, TimeUtil.getPlanTriggerTime(start + 5400000, "22:00:00", 8));
		assertEquals("early morning inside the window begun the evening before", end, TimeUtil.getPlanTriggerTime(end - 3600000, "22:00:00", 8));
		assertEquals(end + 1000, TimeUtil.getPlanTriggerTime(end + 1000, "22:00:00", 8));
		// A window of 0 hours leaves a time just after 22:00 unchanged.
		assertEquals(start + 1000, TimeUtil.getPlanTriggerTime(start + 1000, "22:00:00", 0));

		// getDayOfWeek reads the shadow clock, so setting it to a known Sunday and then a Monday
		// pins the result.
		SystemClock.setCurrentTimeMillis(TimeUtil.time2milliSecond("2030-01-0612:00:00"));
		assertEquals("Sunday", 7, TimeUtil.getDayOfWeek());
		SystemClock.setCurrentTimeMillis(TimeUtil.time2milliSecond("2030-01-0712:00:00"));
		assertEquals("Monday", 1, TimeUtil.getDayOfWeek());
	}

	/**
	 * Skips other started services until the first AlarmService intent, then runs that service's
	 * start command synchronously; it relies on such a start being queued.
	 */
	private void runAlarmService() {
		Intent started;
		do {
			started = shadowOf(app).getNextStartedService();
		} while (!AlarmService.class.getName().equals(started.getComponent().getClassName()));
		Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
	}

	private AlarmManager alarmManager() {
		return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
