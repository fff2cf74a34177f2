/*
 * Holds the action enum whose ordinal NativeCallbackManager passes to native code.
 */
package com.pelvero.usersystem;

public class UserSystemConfig {

	public enum USAction {
		kActionSensor
	}
}
