// Stands in for the cocos2d-x engine's org.cocos2dx.lib.Cocos2dxHelper: only the main activity's class name.
package org.cocos2dx.lib;

public class Cocos2dxHelper {
	public static String sMainAcvityPath;
}
