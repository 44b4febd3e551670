package com.game.guess;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.game.dy.support.DYSupportActivity;
import com.game.dy.support.DYUtils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app with Robolectric as its Android host: the launcher activity that the manifest's
 * MAIN/LAUNCHER intent names, as a device would, then prints what came up.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		run(Start.class);
	}

	/** Runs the Robolectric-hosted class's one method, then ends the process. */
	public static void run(Class<?> hosted) {
		Result result = JUnitCore.runClasses(hosted);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("started: " + activity.getClass().getName()
				+ " (support instance: " + (DYSupportActivity.getInstance() == activity) + ")");
		System.out.println("package: " + DYUtils.packageName());
		System.out.println("screen: " + DYUtils.screenWidth() + "x" + DYUtils.screenHeight());
	}
}
