/*
 * Checks that, on a Robolectric activity with no display cutout, the cutout helper publishes a
 * JSON notch description covering the whole screen. The helper writes its result into a static
 * field, so notchOf resets that field, triggers the measurement, drains the main looper so any
 * posted work runs, and then reads the field back.
 */
package com.pelvero.extensions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.pelvero.NativeHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.pelvero", shadows = {NativeHost.Utils.class, NativeHost.Camera.class, NativeHost.Callback.class, NativeHost.Push.class, NativeHost.Media.class, NativeHost.MediaStoreScan.class})
public class DisplayCutoutUtilTest {

	private String notchOf(Activity activity) {
		DisplayCutoutUtil.notchInfo = null;
		DisplayCutoutUtil.setCutoutSize(activity);
		// The measurement may be posted rather than run at once, so the field is only read after
		// the main looper has been drained.
		shadowOf(Looper.getMainLooper()).idle();
		return DisplayCutoutUtil.notchInfo;
	}

	@Test
	public void noCutoutGivesTheWholeScreen() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DisplayMetrics m = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(m);
		// The expected string puts 0,0 before the display's pixel width and height and a 0 after
		// them.
		assertEquals("{\"notch\":\"0,0," + m.widthPixels + "," + m.heightPixels + ",0\"}", notchOf(activity));
	}
}
