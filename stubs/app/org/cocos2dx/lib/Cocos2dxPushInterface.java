// Stands in for the cocos2d-x engine's org.cocos2dx.lib.Cocos2dxPushInterface: told when the game goes to the background.
package org.cocos2dx.lib;

public interface Cocos2dxPushInterface {
	void switchToBackstage();
}
