// Stands in for the cocos2d-x engine's org.cocos2dx.lib.Cocos2dxGLSurfaceView. The engine's GL thread
// and native library are not here, so queued events are held in order, not run; pollEvent hands
// out the oldest one as that thread would take it.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.ArrayDeque;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	private final ArrayDeque<Runnable> mEvents = new ArrayDeque<Runnable>();

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	@Override
	public void queueEvent(Runnable runnable) {
		synchronized (mEvents) {
			mEvents.add(runnable);
		}
	}

	public Runnable pollEvent() {
		synchronized (mEvents) {
			return mEvents.poll();
		}
	}
}
