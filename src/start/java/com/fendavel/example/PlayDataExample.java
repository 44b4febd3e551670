package com.fendavel.example;

import android.app.Activity;

import com.fendavel.PlayDataAgent;
import com.fendavel.object.Gender;
import com.game.guess.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Uses the SDK as an app would, with Robolectric as the Android host, against the collector at
 * the system property playdata.collector (the stand-in in stubs/collector by default).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayDataExample
{
	public static void main(String[] args)
	{
		Start.run(PlayDataExample.class);
	}

	@Test
	public void play() throws Exception
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PlayDataAgent.setDebugMode(true);
		PlayDataAgent.onResume(activity, "example-key", "example-channel");
		PlayDataAgent.setAge(activity, 28);
		PlayDataAgent.setGender(activity, Gender.MALE);
		PlayDataAgent.setUserID(activity, "player-1", "example");
		PlayDataAgent.onEvent(activity, "level_start", "level 1");
		PlayDataAgent.onEventBegin(activity, "level_play");
		Thread.sleep(200);
		PlayDataAgent.onEventEnd(activity, "level_play");
		PlayDataAgent.onPause(activity);
		PlayDataAgent.onEvent(activity, "quit");
		PlayDataAgent.flush(activity);
		// Sends run off this thread: give them time to reach the collector before the process ends.
		Thread.sleep(2000);
	}
}
