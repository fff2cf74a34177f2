/*
 * Robolectric test that fully starts GYActivity with NativeHost's shadows in place of native
 * methods. It checks that the GL view is the content's first child, that the main activity path
 * and FragmentManager were recorded, that the account callback and notch info were set, and that
 * the device model is the first native call. It then checks that pausing queues one push call and
 * that the back key is consumed with an exit dialog.
 */
package com.pelvero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.ViewGroup;

import com.pelvero.extensions.DisplayCutoutUtil;
import com.soldetix.init.GdInit;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.pelvero", shadows = {NativeHost.Utils.class, NativeHost.Camera.class, NativeHost.Callback.class, NativeHost.Push.class, NativeHost.Media.class, NativeHost.MediaStoreScan.class})
public class GYActivityTest {

	@Test
	public void startMakesEngineHelpersAndForwardsLifecycleToVivoInit() {
		// Static state is reset so each assertion reflects this start, not an earlier test.
		VivoUnionSDK.accountCallback = null;
		GdInit.fragmentManager = null;
		DisplayCutoutUtil.notchInfo = null;
		NativeHost.calls.clear();
		// setup() drives create, start, resume and visible in order.
		ActivityController<GYActivity> controller = Robolectric.buildActivity(GYActivity.class).setup();
		GYActivity activity = controller.get();

		assertSame(Cocos2dxActivity.getGLView(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals(GYActivity.class.getName(), Cocos2dxHelper.sMainAcvityPath);
		assertSame(activity.getFragmentManager(), GdInit.fragmentManager);
		assertNotNull("vivo Init.activityCreate registered the account callback", VivoUnionSDK.accountCallback);
		assertNotNull(DisplayCutoutUtil.notchInfo);
		// Native calls are recorded only after runGLThread runs the queued GL events; the first is
		// the device model.
		assertTrue(NativeHost.runGLThread().get(0).startsWith("model:"));

		// Cleared so only the calls caused by pausing are counted.
		NativeHost.calls.clear();
		controller.pause();
		// Pausing leads to exactly one native push call once the GL queue is drained.
		assertEquals(Arrays.asList("push"), NativeHost.runGLThread());

		// True means the key was handled, here together with the exit dialog checked next.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("确定要退出游戏吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
