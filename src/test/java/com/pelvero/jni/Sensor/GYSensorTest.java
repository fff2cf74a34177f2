/*
 * Drives the sensor bridge through Robolectric's shadow sensor manager. A fake accelerometer is
 * added, the bridge registers for a sensor type, readings injected through the shadow come out as
 * JSON callbacks queued for the GL thread, and unregistering detaches the listener. NativeHost
 * records each native call as a string, and runGLThread runs the queued work and returns those
 * strings. Locale-independent number formatting and the log messages for duplicate or missing
 * sensors are checked as well.
 */
package com.pelvero.jni.Sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.pelvero.GYActivity;
import com.pelvero.NativeHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.pelvero", shadows = {NativeHost.Utils.class, NativeHost.Camera.class, NativeHost.Callback.class, NativeHost.Push.class, NativeHost.Media.class, NativeHost.MediaStoreScan.class})
public class GYSensorTest {

	private Activity activity;
	private SensorManager manager;
	private Sensor accelerometer;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(GYActivity.class).setup().get();
		manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(manager).addSensor(accelerometer);
		// Activity setup may queue GL-thread work; running it now and clearing the record keeps
		// those calls out of each test's assertions.
		NativeHost.runGLThread();
		NativeHost.calls.clear();
	}

	@Test
	public void readingGoesAsJsonToNativeUntilUnregistered() {
		GYSensor.registerSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[]{0.1f, 9.81f, -2f}).setTimestamp(1).build());
		// Each value is written with three decimals, so 0.1f becomes "0.100"; type 1 is the value
		// of Sensor.TYPE_ACCELEROMETER.
		assertEquals(Arrays.asList("callback:0:{\"type\":1,\"value1\":\"0.100\",\"value2\":\"9.810\",\"value3\":\"-2.000\"}"),
				NativeHost.runGLThread());

		GYSensor.unregisterSensor(Sensor.TYPE_ACCELEROMETER);
		// The listener registered with the manager is the GYSensor singleton, so its absence
		// proves the unregister took effect.
		assertFalse(shadowOf(manager).hasListener(GYSensor.getInstance()));
	}

	@Test
	public void readingKeepsTheDecimalDotUnderACommaLocale() {
		Locale before = Locale.getDefault();
		// The German default format uses a comma as decimal separator, which catches formatting
		// that follows the default locale; the finally block restores the old locale so later
		// tests are not affected.
		Locale.setDefault(Locale.GERMANY);
		try {
			GYSensor.registerSensor(Sensor.TYPE_ACCELEROMETER);
			shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[]{0.5f, 9.81f, -2f}).setTimestamp(1).build());
			assertEquals(Arrays.asList("callback:0:{\"type\":1,\"value1\":\"0.500\",\"value2\":\"9.810\",\"value3\":\"-2.000\"}"),
					NativeHost.runGLThread());
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void repeatedOrMissingSensorOnlyLogs() {
		GYSensor.registerSensor(Sensor.TYPE_ACCELEROMETER);
		// Clearing after the first, successful registration leaves only the logs of the three
		// calls that are expected to fail.
		ShadowLog.clear();
		GYSensor.registerSensor(Sensor.TYPE_ACCELEROMETER);
		GYSensor.registerSensor(Sensor.TYPE_GYROSCOPE);
		GYSensor.unregisterSensor(Sensor.TYPE_GYROSCOPE);
		// The duplicate registration must not drop the accelerometer listener that is already in
		// place.
		assertTrue(shadowOf(manager).hasListener(GYSensor.getInstance(), accelerometer));
		// Type 4 is Sensor.TYPE_GYROSCOPE, which the shadow manager was never given, so both
		// registering and unregistering it only log; the messages must match character for
		// character.
		assertEquals(Arrays.asList("已经注册过传感器了，类型为: 1", "获取传感器失败，类型为: 4", "取消感器失败，类型为: 4"), logs());
	}

	// Collects just the message text of the entries logged under the GYGame tag, in logging order.
	private static List<String> logs() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GYGame")) {
			messages.add(item.msg);
		}
		return messages;
	}
}
