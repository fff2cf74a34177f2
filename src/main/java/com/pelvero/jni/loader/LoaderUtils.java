/*
 * Copies a file through NIO channels and returns the app's private files directory path with a
 * trailing slash.
 */
package com.pelvero.jni.loader;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class LoaderUtils {
	public static boolean copyFile(final String fromFile, final String toFile)
			throws IOException {
		return copyFile(fromFile, toFile, false);
	}

	/**
	 * Returns true after copying when the source exists. Otherwise it returns false and, when
	 * emptyFileIfNotExists is set, deletes any existing destination.
	 */
	public static boolean copyFile(final String fromFile, final String toFile,
			final boolean emptyFileIfNotExists) throws IOException {

		if ((new File(fromFile)).exists()) {
			FileChannel input = null;
			FileChannel output = null;
			try {
				input = new FileInputStream(fromFile).getChannel();
				output = new FileOutputStream(toFile).getChannel();
				// FileOutputStream truncates the destination, then input.size() bytes from
				// position 0 are transferred; whichever channels were opened are closed in
				// finally.
				output.transferFrom(input, 0, input.size());
			} finally {
				if (input != null) {
					input.close();
				}

				if (output != null) {
					output.close();
				}
			}
			return true;
		} else {
			if (emptyFileIfNotExists) {
				File toF = new File(toFile);
				if (toF.exists()) {
					toF.delete();
				}
			}

			return false;
		}
	}

	public static String getDataFilesDir(final Context context) {
		String filesDir = context.getFilesDir().getPath();
		// Appends a slash only when one is missing, so "files" becomes "files/" and a file name
		// can be appended directly.
		if (!(filesDir.charAt(filesDir.length() - 1) == '/')) {
			filesDir += "/";
		}
		return filesDir;
	}
}
