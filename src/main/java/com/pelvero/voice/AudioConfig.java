/*
 * Enumerates the audio record and play states exchanged with native code.
 */
package com.pelvero.voice;

public interface AudioConfig {

	enum AudioStatus {
		AudioNativeStartRecord,
		AudioNativeStopRecord,
		AudioNativeCancelRecord,
		AudioNativeStartPlay,
		AudioNativeStopPlay
	}
}
