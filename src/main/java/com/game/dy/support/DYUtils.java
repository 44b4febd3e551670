/*
 * Static helpers beside native code for device queries, intents that open other apps or settings,
 * vibration, and dialogs. Dialog and keep-screen-on requests are not carried out directly. The
 * public methods pack their arguments into a Message and post it to a Handler made in init, whose
 * switch then does the UI work on that handler's thread. init must therefore run before any
 * posting method, and DYSupportActivity.onCreate calls it. Alert button presses are reported back
 * through the two native callbacks.
 */
package com.game.dy.support;

import static com.game.dy.support.DYConstan.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

public class DYUtils {

	/**
	 * Holds the busy dialog currently referenced, which is replaced on each show and dismissed on
	 * cancel.
	 */
	private static ProgressDialog progressDialog;

	/**
	 * Stays null until init runs, so every posting method depends on init having been called.
	 */
	private static Handler handler;

	public static void init() {
		// The no-argument Handler binds to the Looper of the thread calling init, which is the
		// main thread when called from onCreate, so every case below runs there.
		handler = new Handler() {
			public final void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case SHOW_ALERT_DIALOG_TAG:
					showAlertDialogImpl(msg.getData());
					break;
				case SHOW_BUSY_DIALOG_TAG:
					showActivityIndicatorImpl(msg.getData());
					break;
				case DESTROY_BUSY_DIALOG_TAG:
					cancelActivityIndicatorImpl();
					break;
				// Keep-screen-on is a window flag, so it is toggled here on the handler thread
				// rather than by the caller.
				case SET_SCREEN_ON_TAG:
					DYSupportActivity.getInstance().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					break;
				case SET_SCREEN_OFF_TAG:
					DYSupportActivity.getInstance().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					break;
				default:
					break;
				}
			}
		};
	}

	public static void vibrate() {
		Vibrator vibrator = (Vibrator) DYSupportActivity.getInstance()
				.getSystemService(Service.VIBRATOR_SERVICE);
		if (vibrator != null) {
			// Durations are in milliseconds and alternate off and on, starting with off: wait 200,
			// buzz 100, wait 200, buzz 100, about 600 ms in all.
			long[] pattern = { 200, 100, 200, 100 };
			
			// A value of -1 plays the pattern once without repeating.
			final int repeatOn = -1;
			
			vibrator.vibrate(pattern, repeatOn);
		}
	}

	/**
	 * Calls hasVibrator by reflection and returns its answer. If there is no vibrator service or
	 * the call throws, the default true is returned.
	 */
	public static boolean isVibrateSupported() {
		boolean result = true;

		Vibrator vibrator = (Vibrator) DYSupportActivity.getInstance()
				.getSystemService(Service.VIBRATOR_SERVICE);

		if (vibrator != null) {
			try {
				Method method = vibrator.getClass().getMethod("hasVibrator");

				if (method != null) {
					result = (Boolean) method.invoke(vibrator);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public static int screenWidth() {

		return DYSupportActivity.screenWidth();
	}

	public static int screenHeight() {
		return DYSupportActivity.screenHeight();
	}

	public static void openURL(String open_url) {

		Uri uri = Uri.parse(open_url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		DYSupportActivity.getInstance().startActivity(intent);

	}

	public static native void nativeAlertDialogOnPositiveClick();

	public static native void nativeAlertDialogOnNegativeClick();

	/**
	 * Only non-empty strings are stored, so a null or empty argument leaves its key absent and the
	 * dialog omits that part. For example, an empty cancelTitle gives a dialog with no negative
	 * button.
	 */
	public static void showAlertDialog(String title, String message,
			String okTitle, String cancelTitle, boolean isCancelAble) {
		Message show_dialog_task = new Message();

		Bundle data = new Bundle();
		if (title != null && title.length() > 0) {
			data.putString(ALERT_TITLE_KEY, title);
		}

		if (message != null && message.length() > 0) {
			data.putString(ALERT_MESSAGE_KEY, message);
		}

		if (okTitle != null && okTitle.length() > 0) {
			data.putString(ALERT_OK_TITLE_KEY, okTitle);
		}

		if (cancelTitle != null && cancelTitle.length() > 0) {
			data.putString(ALERT_CANCEL_TITLE_KEY, cancelTitle);
		}

		data.putBoolean(ALERT_CANCEL_ABLE, isCancelAble);
		// bundle data
		show_dialog_task.setData(data);
		show_dialog_task.what = SHOW_ALERT_DIALOG_TAG;
		handler.sendMessage(show_dialog_task);
	}

	/**
	 * Runs on the handler thread, where each absent key reads back as null and skips its builder
	 * call.
	 */
	static void showAlertDialogImpl(Bundle bundle) {

		String title = bundle.getString(ALERT_TITLE_KEY);
		String message = bundle.getString(ALERT_MESSAGE_KEY);
		String ok_title = bundle.getString(ALERT_OK_TITLE_KEY);
		String cancel_title = bundle.getString(ALERT_CANCEL_TITLE_KEY);
		boolean isCancelAble = bundle.getBoolean(ALERT_CANCEL_ABLE);

		Activity activity = DYSupportActivity.getInstance();
		AlertDialog.Builder builder = new AlertDialog.Builder(
				activity);

		builder.setCancelable(isCancelAble);

		if (title != null) {

			// A centered TextView with text size 20 stands in for the plain title.
			TextView titleTextView = new TextView(activity);
			titleTextView.setText(title);
			titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
			titleTextView.setTextSize(20.0f);
			builder.setCustomTitle(titleTextView);

		}

		if (message != null) {
			builder.setMessage(message);
		}

		if (ok_title != null) {
			// Button presses only call back into native code, and the dialog reports no other
			// result.
			builder.setPositiveButton(ok_title,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialogInterface,
								int whichButton) {

							nativeAlertDialogOnPositiveClick();

						}

					});
		}

		if (cancel_title != null) {
			builder.setNegativeButton(cancel_title,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialogInterface,
								int whichButton) {

							nativeAlertDialogOnNegativeClick();

						}

					});
		}
		AlertDialog dialog = builder.create();

		dialog.show();
	}

	/**
	 * Posts the busy-dialog request, leaving a null or empty title or message out of the bundle.
	 */
	public static void showActivityIndicator(String title, String message,
			boolean cancalAble) {

		Bundle data = new Bundle();
		if (title != null && title.length() > 0) {
			data.putString(BUSY_TITLE_LEY, title);
		}

		if (message != null && message.length() > 0) {
			data.putString(BUSY_MESSAGE_KEY, message);
		}

		data.putBoolean(BUSY_CANCEL_ABLE, cancalAble);

		Message show_task = new Message();
		show_task.setData(data);
		show_task.what = SHOW_BUSY_DIALOG_TAG;
		handler.sendMessage(show_task);

	}

	public static void cancelActivityIndicator() {
		handler.sendEmptyMessage(DESTROY_BUSY_DIALOG_TAG);
	}

	public static void setKeepScreenOn(boolean keepOn) {
		handler.sendEmptyMessage(keepOn ? SET_SCREEN_ON_TAG : SET_SCREEN_OFF_TAG);
	}

	static void cancelActivityIndicatorImpl() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Dismisses any dialog still referenced before showing a new one, so at most one busy dialog
	 * is tracked. The new dialog is indeterminate and cancelable according to the flag.
	 */
	static void showActivityIndicatorImpl(Bundle data) {

		String title = data.getString(BUSY_TITLE_LEY);
		String message = data.getString(BUSY_MESSAGE_KEY);
		boolean cancalAble = data.getBoolean(BUSY_CANCEL_ABLE);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = ProgressDialog
				.show(DYSupportActivity.getInstance(), title, message, true,
						cancalAble);
	}

	/**
	 * Does nothing when the package has no launch intent, for example when it is not installed.
	 * NEW_TASK starts the app as a separate task.
	 */
	public static void openApp(String packageName) {

		Activity activity = DYSupportActivity.getInstance();
		PackageManager packageManager = activity.getPackageManager();
		Intent appIntent = packageManager
				.getLaunchIntentForPackage(packageName);
		if (appIntent != null) {
			appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(appIntent);
		}
	}

	/**
	 * Uses the same launch-intent lookup as openApp, so true means openApp will start something.
	 */
	public static boolean canOpenApp(String packageName) {

		PackageManager packageManager = DYSupportActivity.getInstance()
				.getPackageManager();
		Intent appIntent = packageManager
				.getLaunchIntentForPackage(packageName);

		return (appIntent != null);
	}

	public static void openBluetoothSetting() {

		Activity activity = DYSupportActivity.getInstance();
		Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
		activity.startActivity(intent);
	}

	public static void openWifiSetting() {

		Activity activity = DYSupportActivity.getInstance();
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		activity.startActivity(intent);
	}

	public static void openComment(String packadgeName) {

		Activity activity = DYSupportActivity.getInstance();
		Uri uri = Uri.parse("market://details?id=" + packadgeName);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	/**
	 * Switches GPS off only if it is currently on, and any exception from the secure-settings
	 * calls is printed and swallowed.
	 */
	public static void closeLocationProvider() {
		try {
			Activity activity = DYSupportActivity.getInstance();
			boolean isGPSOn = Settings.Secure.isLocationProviderEnabled(
					activity.getContentResolver(),
					LocationManager.GPS_PROVIDER);
			if (isGPSOn) {
				Settings.Secure.setLocationProviderEnabled(
						activity.getContentResolver(),
						LocationManager.GPS_PROVIDER, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean canOpenComment(String packadgeName) {
		return true;
	}

	public static boolean isPadUI() {
		return false;
	}

	public static boolean isPhoneUI() {
		return false;
	}

	public static String packageName() {
		return DYSupportActivity.getInstance().getApplicationContext()
				.getPackageName();
	}

	/**
	 * Compares Build.MODEL with exactly two model names, "sdk" and "google_sdk".
	 */
	public static boolean isSimulator() {
		return (Build.MODEL.equals("sdk") || Build.MODEL
				.equals("google_sdk"));
	}

	/**
	 * Strips ':' and '-' and uppercases the result, so "ab:cd" becomes "ABCD". A null or empty
	 * address, or any exception, leaves "Unknown".
	 */
	public static String macAddress() {
		String deviceId = "Unknown";

		try {

			final WifiManager wifiManager = (WifiManager) DYSupportActivity
					.getInstance().getSystemService(Context.WIFI_SERVICE);

			if (wifiManager != null) {
				String address = wifiManager.getConnectionInfo()
						.getMacAddress();
				address = address.replaceAll(":", "");
				address = address.replaceAll("-", "");
				deviceId = address.toUpperCase();
			}

			deviceId = getDefaultUnknowValue(deviceId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return deviceId;
	}

	// check the network state, is wifi connected
	public static boolean isWiFiEnable() {

		try {
			ConnectivityManager manager = (ConnectivityManager) DYSupportActivity
					.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

			final State wifiState = manager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();

			// A connection still being established counts as enabled, and a missing Wi-Fi network
			// info throws here and returns false via the catch.
			return (wifiState == State.CONNECTED || wifiState == State.CONNECTING);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Treats any device without a readable device ID as a pad, and isPhone is its exact
	 * complement.
	 */
	public static boolean isPad() {

		// check the phone is pad !
		String phoneDeviceId = IMEI();
		if ("Unknown".equals(phoneDeviceId)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isPhone() {

		// check the device is a phone
		String phoneDeviceId = IMEI();
		if (!"Unknown".equals(phoneDeviceId)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads the device ID from TelephonyManager and uppercases it. A null or empty value becomes
	 * "Unknown", the value isPad and isPhone test for.
	 */
	public static String IMEI() {

		String deviceId = "Unknown";

		final TelephonyManager telephonyManager = (TelephonyManager) DYSupportActivity
				.getInstance().getSystemService(Context.TELEPHONY_SERVICE);

		if (telephonyManager != null) {
			final String id = telephonyManager.getDeviceId();
			if (id != null) {
				deviceId = id.toUpperCase();
			}
		}

		deviceId = getDefaultUnknowValue(deviceId);

		return deviceId;
	}

	/**
	 * Reads the subscriber ID, uppercased, with the same "Unknown" fallback.
	 */
	public static String IMSI() {
		String IMSI = "Unknown";

		final TelephonyManager telephonyManager = (TelephonyManager) DYSupportActivity
				.getInstance().getSystemService(Context.TELEPHONY_SERVICE);

		if (telephonyManager != null) {
			final String id = telephonyManager.getSubscriberId();
			if (id != null) {
				IMSI = id.toUpperCase();
			}
		}

		IMSI = getDefaultUnknowValue(IMSI);

		return IMSI;
	}

	public static String device() {
		return getDefaultUnknowValue(android.os.Build.MODEL);
	}

	public static String systemVersion() {
		return getDefaultUnknowValue(Build.VERSION.RELEASE);
	}

	public static String carrierName() {
		String provider = "Unknown";
		final TelephonyManager telephonyManager = (TelephonyManager) DYSupportActivity
				.getInstance().getSystemService(Context.TELEPHONY_SERVICE);

		if (telephonyManager != null) {
			// An empty operator name is turned into "Unknown" by the helper below.
			provider = telephonyManager.getNetworkOperatorName();
		}

		provider = getDefaultUnknowValue(provider);
		return provider;
	}

	/**
	 * Maps null or empty to "Unknown", so IMEI, IMSI, carrierName and the other callers never
	 * return null or an empty string.
	 */
	private static String getDefaultUnknowValue(String value) {
		if (value == null || value.length() <= 0) {
			value = "Unknown";
		}
		return value;
	}

	public static native int nativeGetVersionCode();

	public static native String nativeGetVersionName();

	public static native int nativeGetChannelID();

	/**
	 * Looks for an su binary in five system directories, and any hit, such as /system/xbin/su,
	 * makes the result true.
	 */
	public static boolean isRoot() {
     	String[] paths = { "/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/" };
     	boolean isRoot = false;
     	for (int i = 0; i < paths.length; i++) {
     		File file = new File(paths[i] + "su");
     		if (file.exists()) 
     			isRoot = true; 
     	}
     	return isRoot;
	}
	
	/**
	 * Scans all installed applications for an exact package-name match and returns false if there
	 * is no PackageManager.
	 */
	public static boolean hasInstallPackage(String packageNameString) {
		PackageManager packageManager = DYSupportActivity.getInstance()
				.getPackageManager();
		if (packageManager == null) {
			return false;
		}

		List<ApplicationInfo> packages = packageManager.getInstalledApplications(
				PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES);
		for (ApplicationInfo pi : packages) {
			if (pi.packageName.equals(packageNameString)) {
				return true;
			}
		}
		return false;
	}
}
