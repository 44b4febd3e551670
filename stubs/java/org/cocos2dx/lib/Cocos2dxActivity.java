package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the Cocos2d-x engine's activity: a plain Activity with no renderer and no GL
 * thread, so runOnGLThread runs the task at once on the caller's thread.
 */
public class Cocos2dxActivity extends Activity {

	public void runOnGLThread(Runnable run) {
		run.run();
	}
}
