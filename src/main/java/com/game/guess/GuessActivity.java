/*
 * Game activity that adds nothing to DYSupportActivity; its onCreate only calls the superclass.
 */
package com.game.guess;

import android.os.Bundle;

import com.game.dy.support.DYSupportActivity;

public class GuessActivity extends DYSupportActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
