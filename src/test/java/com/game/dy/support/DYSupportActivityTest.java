/*
 * Checks what launching GuessActivity sets up for DYSupportActivity and DYUtils, and how DYUtils
 * reaches the device: dialogs, the keep-screen-on flag, vibration, device identifiers, network
 * state, installed apps and outgoing Intents. Dialog and window requests are posted to the main
 * looper, so each test calls idle() before looking at them; vibrate, the device queries and the
 * open calls take effect without it. Native button callbacks are recorded in ShadowDYUtils.clicks,
 * which launch clears. Device facts are changed through Robolectric shadows between asserts, so
 * each assert reads the value set just before it.
 */
package com.game.dy.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.TextView;

import com.game.guess.GuessActivity;

import nativegame.ShadowDYUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DYSupportActivityTest {

	private Activity activity;

	@Before
	public void launch() {
		// Clears any clicks recorded by an earlier test before the new activity exists.
		ShadowDYUtils.reset();
		Context context = org.robolectric.RuntimeEnvironment.getApplication();
		// The activity is started with the package's launcher Intent (MAIN action, LAUNCHER
		// category), the Intent the system would use to start the game.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		activity = Robolectric.buildActivity(GuessActivity.class, launcher).setup().get();
	}

	private static void idle() {
		// Runs every message queued on the main looper; without it, a dialog posted by DYUtils
		// would not be showing yet.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchSetsInstanceScreenAndVolumeAndHandlers() {
		// Launching registers this activity as the shared instance that the static DYUtils calls
		// use.
		assertSame(activity, DYSupportActivity.getInstance());
		assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), DYUtils.screenWidth());
		assertEquals(activity.getWindowManager().getDefaultDisplay().getHeight(), DYUtils.screenHeight());
		assertTrue(DYUtils.screenWidth() > 0 && DYUtils.screenHeight() > 0);
		// The hardware volume keys adjust the music stream while the game is in front.
		assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
		// The handlers are ready: a dialog request is taken without a NullPointerException.
		DYUtils.showActivityIndicator("", "", false);
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void alertShowsTextAndButtonsReachNative() {
		DYUtils.showAlertDialog("Title", "Message", "OK", "Cancel", true);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The title is set as a custom TextView rather than a plain title, so it is read through
		// getCustomTitleView.
		assertEquals("Title", ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString());
		assertEquals("Message", shadowOf(dialog).getMessage().toString());
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertTrue(shadowOf(dialog).isCancelable());
		// A tap on the negative button is passed to native and recorded as "negative".
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(Arrays.asList("negative"), ShadowDYUtils.clicks);

		// An empty title leaves no custom title view, a null negative label hides that button
		// (GONE), and false makes the dialog non-cancelable.
		DYUtils.showAlertDialog("", null, "Yes", null, false);
		idle();
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertNull(shadowOf(second).getCustomTitleView());
		assertFalse(shadowOf(second).isCancelable());
		assertEquals(android.view.View.GONE, second.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Clicks accumulate across dialogs in the order they were tapped.
		assertEquals(Arrays.asList("negative", "positive"), ShadowDYUtils.clicks);
	}

	@Test
	public void busyIndicatorIsReplacedThenDismissed() {
		DYUtils.showActivityIndicator("Wait", "Loading", true);
		idle();
		Dialog first = ShadowDialog.getLatestDialog();
		// The first request, with true, shows an indeterminate ProgressDialog.
		assertTrue(first instanceof ProgressDialog && first.isShowing());
		assertTrue(((ProgressDialog) first).isIndeterminate());
		// A second request while one is showing dismisses the old dialog and shows a new one,
		// rather than updating the text of the first.
		DYUtils.showActivityIndicator("Wait", "Again", false);
		idle();
		Dialog second = ShadowDialog.getLatestDialog();
		assertNotSame(first, second);
		assertFalse(first.isShowing());
		assertTrue(second.isShowing());
		// Cancelling dismisses the indicator that is currently showing.
		DYUtils.cancelActivityIndicator();
		idle();
		assertFalse(second.isShowing());
	}

	@Test
	public void keepScreenOnAndLetItSleep() {
		DYUtils.setKeepScreenOn(true);
		idle();
		// Only the FLAG_KEEP_SCREEN_ON bit is masked out, so other window flags do not affect the
		// check.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		DYUtils.setKeepScreenOn(false);
		idle();
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void vibratePlaysPatternOnce() {
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		DYUtils.vibrate();
		// Android reads the pattern as wait 200 ms, buzz 100 ms, wait 200 ms, buzz 100 ms; a
		// repeat of -1 plays it once.
		assertTrue(Arrays.equals(new long[] { 200, 100, 200, 100 }, shadowOf(vibrator).getPattern()));
		assertEquals(-1, shadowOf(vibrator).getRepeat());
		assertTrue(DYUtils.isVibrateSupported());
		// isVibrateSupported follows the Vibrator's hasVibrator and reads it again on each call.
		shadowOf(vibrator).setHasVibrator(false);
		assertFalse(DYUtils.isVibrateSupported());
	}

	@Test
	public void deviceFactsFromTheDevice() {
		assertEquals("com.prisalio.android.guess", DYUtils.packageName());
		ShadowBuild.setModel("Pixel");
		assertEquals("Pixel", DYUtils.device());
		// A model of "Pixel" is not a simulator, while "google_sdk" is.
		assertFalse(DYUtils.isSimulator());
		ShadowBuild.setModel("google_sdk");
		assertTrue(DYUtils.isSimulator());
		assertEquals(android.os.Build.VERSION.RELEASE, DYUtils.systemVersion());

		// No telephony ids: a pad, every id Unknown.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_PRIVILEGED_PHONE_STATE);
		// With no device id and an empty operator name, every identifier reads "Unknown" and the
		// device counts as a pad.
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setDeviceId(null);
		shadowOf(telephony).setNetworkOperatorName("");
		assertEquals("Unknown", DYUtils.IMEI());
		assertEquals("Unknown", DYUtils.IMSI());
		assertEquals("Unknown", DYUtils.carrierName());
		assertTrue(DYUtils.isPad());
		assertFalse(DYUtils.isPhone());
		shadowOf(telephony).setDeviceId("35209900176148a");
		shadowOf(telephony).setSubscriberId("460001234567890");
		shadowOf(telephony).setNetworkOperatorName("China Telecom");
		// The IMEI is upper-cased, so "35209900176148a" becomes "35209900176148A"; the IMSI and
		// carrier name come back unchanged.
		assertEquals("35209900176148A", DYUtils.IMEI());
		assertEquals("460001234567890", DYUtils.IMSI());
		assertEquals("China Telecom", DYUtils.carrierName());
		// Once a device id, subscriber id and operator name are set, the device counts as a phone
		// rather than a pad.
		assertTrue(DYUtils.isPhone());
		assertFalse(DYUtils.isPad());

		WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("02:00:00:ab:cd:ef");
		shadowOf(wifi).setConnectionInfo(info);
		// The colons are dropped and the letters upper-cased, so "02:00:00:ab:cd:ef" becomes
		// "020000ABCDEF".
		assertEquals("020000ABCDEF", DYUtils.macAddress());

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both network infos are marked available, so only the CONNECTED versus DISCONNECTED state
		// decides isWiFiEnable.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(DYUtils.isWiFiEnable());
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(DYUtils.isWiFiEnable());

		assertFalse(DYUtils.hasInstallPackage("com.example.other"));
		assertFalse(DYUtils.canOpenApp("com.example.other"));
		// Before this install neither check finds the package; afterwards both do.
		installApp("com.example.other");
		assertTrue(DYUtils.hasInstallPackage("com.example.other"));
		assertTrue(DYUtils.canOpenApp("com.example.other"));
	}

	/**
	 * Registers a package together with a MAIN/LAUNCHER activity named "<package>.Main", so the
	 * install check finds it and a launch Intent resolves to that activity.
	 */
	private void installApp(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(activity.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	@Test
	public void openingUrlsAppsMarketAndSettings() {
		// openURL starts an ACTION_VIEW Intent with the URL as its data.
		DYUtils.openURL("http://localhost/page");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://localhost/page", intent.getDataString());

		DYUtils.openApp("com.example.missing");
		// Opening an app that is not installed starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
		installApp("com.example.other");
		DYUtils.openApp("com.example.other");
		assertEquals("com.example.other.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		DYUtils.openComment("com.prisalio.android.guess");
		assertEquals("market://details?id=com.prisalio.android.guess", shadowOf(activity).getNextStartedActivity().getDataString());
		DYUtils.openBluetoothSetting();
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		DYUtils.openWifiSetting();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}
}
