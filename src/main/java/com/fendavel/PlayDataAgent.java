/*
 * Static front end for analytics recording. Event, ad, error, session and setting calls are
 * checked here where needed and then forwarded to one shared PlayDataAgentController, while age,
 * gender and user ID are written straight to the agent's user SharedPreferences. Invalid arguments
 * are logged through Log.info and dropped rather than thrown. The overloads that take an app key
 * or a channel store them on the controller before forwarding the call. The same controller is
 * handed to the WebView bridge through getAgentController.
 */
package com.fendavel;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fendavel.common.Log;
import com.fendavel.common.PreferencesUtils;
import com.fendavel.object.Gender;

import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class PlayDataAgent
{
	/**
	 * The single controller used by every static method here and by the WebView bridge; it is
	 * created when the class loads, so no separate setup call is needed before using the agent.
	 */
	private static PlayDataAgentController controller = new PlayDataAgentController();

	static PlayDataAgentController getAgentController()
	{
		return controller;
	}

	static String getSDKVersion()
	{
		return "sdk_version_1.1";
	}

	public static void flush(Context context)
	{
		controller.flush(context);
	}

	/**
	 * Each ad callback forwards the same adId with its own short type code: c, rf, rs or s.
	 */
	public static void onAdClick(Context context, String adId)
	{
		controller.onAdMonitor(context, adId, "c");
	}

	public static void onAdRequestFailed(Context context, String adId)
	{
		controller.onAdMonitor(context, adId, "rf");
	}

	public static void onAdRequestSucceed(Context context, String adId)
	{
		controller.onAdMonitor(context, adId, "rs");
	}

	public static void onAdShow(Context context, String adId)
	{
		controller.onAdMonitor(context, adId, "s");
	}

	public static void onError(Context context)
	{
		controller.onError(context);
	}

	public static void onError(Context context, String appKey)
	{
		controller.setAppKey(appKey);
		controller.onError(context);
	}

	public static void onEvent(Context context, String event)
	{
		// The plain event overloads call the controller's five-argument onEvent as (context,
		// event, label or null, -1, 1); the onEventDuration overloads put a positive duration
		// where these pass -1.
		controller.onEvent(context, event, null, -1, 1);

	}

	public static void onEvent(Context context, String event, int duration)
	{
		// The int argument goes into the last slot, where the other overloads pass 1, and the
		// fourth slot stays -1.
		controller.onEvent(context, event, null, -1, duration);
	}

	public static void onEvent(Context context, String event, String label)
	{
		controller.onEvent(context, event, label, -1, 1);
	}

	public static void onEvent(Context context, String event, String label, int duration)
	{
		controller.onEvent(context, event, label, -1, duration);
	}

	public static void onEvent(Context context, String event, Map attributes)
	{
		// Attribute maps go through the controller's four-argument onEvent, again with -1 in the
		// duration slot.
		controller.onEvent(context, event, attributes, -1);
	}

	public static void onEventBegin(Context context, String event)
	{
		if (context == null || TextUtils.isEmpty(event))
		{
			Log.info("PlayDataAgent", "invalid params in onEventBegin");
			return;
		}
		controller.onEventBegin(context, event);
	}

	public static void onEventBegin(Context context, String event, String label)
	{
		if (context == null || TextUtils.isEmpty(event) || TextUtils.isEmpty(label))
		{
			Log.info("PlayDataAgent", "invalid params in onEventBegin");
			return;
		}
		controller.onEventBegin(context, event, label);
	}

	public static void onEventDuration(Context context, String event, long duration)
	{
		// Zero and negative durations are rejected; for example, duration 0 is logged and nothing
		// is forwarded. The event name itself is not checked here.
		if (duration <= 0)
		{
			Log.info("PlayDataAgent", "duration is not valid in onEventDuration");
			return;
		}
		controller.onEvent(context, event, null, duration, 1);
	}

	public static void onEventDuration(Context context, String event, String label, long duration)
	{
		// The label is checked before the duration, so an empty label is the message logged even
		// when the duration is also invalid.
		if (TextUtils.isEmpty(label))
		{
			Log.info("PlayDataAgent", "label is null or empty");
			return;
		}
		if (duration <= 0)
		{
			Log.info("PlayDataAgent", "duration is not valid in onEventDuration");
			return;
		}
		controller.onEvent(context, event, label, duration, 1);
	}

	public static void onEventDuration(Context context, String event, Map attributes, long duration)
	{
		if (duration <= 0)
		{
			Log.info("PlayDataAgent", "duration is not valid in onEventDuration");
			return;
		}
		controller.onEvent(context, event, attributes, duration);
	}

	public static void onEventEnd(Context context, String event)
	{
		if (context == null || TextUtils.isEmpty(event))
		{
			Log.info("PlayDataAgent", "invalid params in onEventEnd");
			return;
		}
		controller.onEventEnd(context, event);
	}

	public static void onEventEnd(Context context, String event, String label)
	{
		if (context == null || TextUtils.isEmpty(event) || TextUtils.isEmpty(label))
		{
			Log.info("PlayDataAgent", "invalid params in onEventEnd");
			return;
		}
		controller.onEventEnd(context, event, label);
	}

	public static void onKVEventBegin(Context context, String eventId, Map key2value, String primaryKey)
	{
		// Unlike onKVEventEnd, no argument is checked before forwarding.
		controller.onKVEventBegin(context, eventId, key2value, primaryKey);
	}

	public static void onKVEventEnd(Context context, String eventId, String primaryKey)
	{
		if (context == null || TextUtils.isEmpty(eventId) || TextUtils.isEmpty(primaryKey))
		{
			Log.info("PlayDataAgent", "invalid params in onKVEventEnd");
			return;
		}
		controller.onKVEventEnd(context, eventId, primaryKey);
	}

	public static void onPause(Context context)
	{
		controller.onPause(context);
	}

	public static void onResume(Context context)
	{
		controller.onResume(context);
	}

	public static void onResume(Context context, String appkey, String channelId)
	{
		controller.setAppKey(appkey);
		controller.setChannel(channelId);
		controller.onResume(context);
	}

	public static void openActivityDurationTrack(boolean track)
	{
		controller.setOpenActivitiesTrack(track);
	}

	public static void reportError(Context context, String errorStr)
	{
		controller.reportError(context, errorStr);
	}

	public static void setAge(Context context, int age)
	{
		SharedPreferences sharedPreferences = PreferencesUtils.getAgentUserPreferences(context);
		// Only ages 0 through 150 inclusive are stored. A value such as 151 or -1 is logged and
		// leaves any earlier stored age unchanged. commit() writes synchronously on the calling
		// thread.
		if (age >= 0 && age <= 150)
			sharedPreferences.edit().putInt("age", age).commit();
		else
			Log.info("PlayDataAgent", "not a valid age!");
	}

	public static void setAppKey(String appKey)
	{
		controller.setAppKey(appKey);
	}

	public static void setAutoLocation(boolean enabled)
	{
		controller.setAutoLocation(enabled);
	}

	public static void setChannel(String channelId)
	{
		controller.setChannel(channelId);
	}

	public static void setDebugMode(boolean debugMode)
	{
		Log.LOG = debugMode;
	}

	public static void setGender(Context context, Gender gender)
	{
		SharedPreferences preferences = PreferencesUtils.getAgentUserPreferences(context);
		int genderValue;
		// Gender is stored as an int: MALE is 0, FEMALE is 1 and any other constant is 2. A null
		// gender throws NullPointerException from the switch before anything is written.
		switch (gender)
		{
		case MALE:
			genderValue = 0;
			break;
		case FEMALE:
			genderValue = 1;
			break;
		default:
			genderValue = 2;
		}
		preferences.edit().putInt("gender", genderValue).commit();
	}

	public static void setOpenGLContext(GL10 gl10)
	{
		controller.setOpenGLContext(gl10);
	}

	public static void setSessionContinueMillis(long interval)
	{
		controller.setSessionContinueMillis(interval);
	}

	public static void setUserID(Context context, String userId, String idSource)
	{
		SharedPreferences preferences = PreferencesUtils.getAgentUserPreferences(context);
		// An empty userId stores nothing. A valid userId is saved even when idSource is empty; the
		// method then returns before writing id_source, so any id_source saved by an earlier call
		// stays.
		if (TextUtils.isEmpty(userId))
		{
			Log.info("PlayDataAgent", "userID is null or empty");
			return;
		}
		preferences.edit().putString("user_id", userId).commit();

		if (TextUtils.isEmpty(idSource))
		{
			Log.info("PlayDataAgent", "user source is null or empty");
			return;
		}
		preferences.edit().putString("id_source", idSource).commit();
	}
}
