/*
 * Main Cocos2d-x activity that loads the native library "game" when the class initializes and
 * publishes itself as a static singleton. It also records the display size once in onCreate.
 * Helper classes reach the Android context only through getInstance, so they must not run before
 * onCreate sets it. onCreate then initializes DYUtils before the purchase manager.
 */
package com.game.dy.support;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.Display;

import com.game.dy.support.purchase.DYPurchaseManager;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DYSupportActivity extends Cocos2dxActivity {

	private static DYSupportActivity instance;

	private static int SCREEN_WIDTH;
	private static int SCREEN_HEIGHT;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;
		
		Display screenDisplay = getWindowManager().getDefaultDisplay();
		
		SCREEN_WIDTH = screenDisplay.getWidth();
		SCREEN_HEIGHT = screenDisplay.getHeight();

		// Use media volume to adjust volume.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		DYUtils.init();
		DYPurchaseManager.init();
	}

	public static DYSupportActivity getInstance() {
		return instance;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	static public int screenWidth() {
		return SCREEN_WIDTH;
	}
	
	static public int screenHeight() {
		return SCREEN_HEIGHT;
	}
	
	@Override
	final public void runOnGLThread(Runnable run) {
		super.runOnGLThread(run);
	}
	
	static
	{
		System.loadLibrary("game");
	}
}
