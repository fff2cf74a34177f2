/*
 * Reads this process's memory through Debug.getMemoryInfo, taking a fresh snapshot per call; the
 * totals are in kilobytes.
 */
package com.pelvero.utils;

import android.os.Debug;

public class MemoryInfoHelper {

	public static int getPssMemory() {
		return readMemoryInfo().getTotalPss();
	}

	public static int getUssMemory() {
		Debug.MemoryInfo info = readMemoryInfo();
		// Private dirty plus private clean pages: memory only this process uses.
		return info.getTotalPrivateDirty() + info.getTotalPrivateClean();
	}

	private static Debug.MemoryInfo readMemoryInfo() {
		Debug.MemoryInfo info = new Debug.MemoryInfo();
		Debug.getMemoryInfo(info);
		return info;
	}
}
