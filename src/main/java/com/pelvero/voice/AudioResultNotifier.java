/*
 * Callbacks reporting whether a play or record step succeeded, with an error string.
 */
package com.pelvero.voice;

public interface AudioResultNotifier {

	void playStatusNotfiy(boolean bResult, String errorStr);

	void recordStatusNotify(boolean bResult, String errorStr);
}
