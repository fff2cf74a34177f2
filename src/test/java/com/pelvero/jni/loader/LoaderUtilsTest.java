/*
 * Checks the loader's file helpers against the application's cache and files directories. copyFile
 * replaces the target's content and returns false when the source is missing; with a third
 * argument of true it also deletes the existing target on that failure. getDataFilesDir returns
 * the files path with exactly one trailing slash.
 */
package com.pelvero.jni.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelvero.NativeHost;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.pelvero", shadows = {NativeHost.Utils.class, NativeHost.Camera.class, NativeHost.Callback.class, NativeHost.Push.class, NativeHost.Media.class, NativeHost.MediaStoreScan.class})
public class LoaderUtilsTest {

	@Test
	public void copiesOrAnswersFalseAndRemovesTheOldTargetOnRequest() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File from = new File(dir, "from.bin");
		File to = new File(dir, "to.bin");
		File missing = new File(dir, "missing.bin");
		Files.write(from.toPath(), new byte[]{1, 2, 3});
		// The target starts longer than the source, so the later byte check proves the copy
		// truncates rather than overwriting in place.
		Files.write(to.toPath(), new byte[]{9, 9, 9, 9, 9});

		assertTrue(LoaderUtils.copyFile(from.getPath(), to.getPath()));
		assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(to.toPath()));
		assertFalse(LoaderUtils.copyFile(missing.getPath(), to.getPath()));
		// Without the flag, a failed copy leaves the old target where it was.
		assertTrue(to.exists());
		assertFalse(LoaderUtils.copyFile(missing.getPath(), to.getPath(), true));
		assertFalse(to.exists());
	}

	@Test
	public void dataFilesDirEndsInOneSlash() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(context.getFilesDir().getPath() + "/", LoaderUtils.getDataFilesDir(context));
	}
}
