/*
 * Collects analytics messages as JSON objects and posts them in batches to an HTTP collector.
 * Lifecycle calls keep a session id and the open page: onResume starts a session when none
 * continues, and onPause records the page and calls flush. Each event method builds a message
 * stamped with type, session id and time, and appends it to messages under that list's monitor.
 * flush empties the list on the caller's thread and queues a send on a single-thread executor.
 * sendMessage appends the batch to unsent, POSTs one document describing the app, device and user
 * with all of unsent, and clears unsent only on a 2xx answer.
 */
package com.fendavel;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.text.TextUtils;

import com.fendavel.common.Log;
import com.fendavel.common.PreferencesUtils;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Does the work behind PlayDataAgent: keeps the settings, the session and the timed events,
 * collects messages, and sends them to the collector off the caller's thread.
 */
class PlayDataAgentController
{
	/** The system property that holds the collector's address, read at each send. */
	static final String COLLECTOR_PROPERTY = "playdata.collector";

	static final String DEFAULT_COLLECTOR = "http://localhost:8765/playdata";

	private static final String TAG = "PlayDataAgent";

	/** Held by each send; guards the messages that failed to go out. */
	final Object lock = new Object();

	/**
	 * One thread, so queued sends run one at a time in flush order, and messages kept from a
	 * failed send stay ahead of newer ones.
	 */
	private final ExecutorService sender = Executors.newSingleThreadExecutor();

	/** Collected and not yet handed to a send. */
	private final ArrayList<JSONObject> messages = new ArrayList<JSONObject>();

	/** Sent and refused, or not reached: they go out with the next send. */
	private final ArrayList<JSONObject> unsent = new ArrayList<JSONObject>();

	/**
	 * Begin times in ms, keyed by event, newline and label for plain timed events, and by kv,
	 * newline, eventId, newline and primaryKey for KV ones; its monitor also guards
	 * kvEventAttributes.
	 */
	private final HashMap<String, Long> eventBegins = new HashMap<String, Long>();

	/**
	 * Attributes from onKVEventBegin, kept under the same key as their begin time and stored and
	 * removed together with it.
	 */
	private final HashMap<String, Map> kvEventAttributes = new HashMap<String, Map>();

	private String appKey;
	private String channel;
	/**
	 * A gap of more than this many ms between the last pause and a resume starts a new session.
	 */
	private long sessionContinueMillis = 30000;
	private boolean openActivitiesTrack = true;
	private boolean autoLocation = false;
	private String gpuRenderer;
	private String gpuVendor;
	/**
	 * Set on the first onError, so later calls install nothing more.
	 */
	private boolean errorHandlerSet = false;

	/**
	 * Null until the first onResume; JSONObject.put drops a null value, so messages made before
	 * then carry no session_id.
	 */
	private String sessionId;
	private long lastPauseMillis;
	/**
	 * Null while no page is open, which keeps onPause from recording a page twice or without a
	 * resume.
	 */
	private String pageName;
	private long pageStartMillis;

	void setAppKey(String appKey)
	{
		this.appKey = appKey;
	}

	void setChannel(String channel)
	{
		this.channel = channel;
	}

	void setSessionContinueMillis(long interval)
	{
		this.sessionContinueMillis = interval;
	}

	void setOpenActivitiesTrack(boolean track)
	{
		this.openActivitiesTrack = track;
	}

	void setAutoLocation(boolean enabled)
	{
		this.autoLocation = enabled;
	}

	/**
	 * Both strings go into the gpu object of each later document; glGetString needs a current GL
	 * context on the calling thread.
	 */
	void setOpenGLContext(GL10 gl10)
	{
		gpuRenderer = gl10.glGetString(GL10.GL_RENDERER);
		gpuVendor = gl10.glGetString(GL10.GL_VENDOR);
	}

	/**
	 * A resume within the continue interval of the last pause continues the session; a later one
	 * starts a new session.
	 */
	void onResume(Context context)
	{
		long now = System.currentTimeMillis();
		// Example with the 30000 ms default: a pause at 10000 and a resume at 40000 give a gap of
		// 30000, which is not more, so the session continues; a resume at 40001 starts a new one.
		if (sessionId == null || now - lastPauseMillis > sessionContinueMillis)
		{
			sessionId = UUID.randomUUID().toString();
			// The id is set first, so the launch message carries the new session.
			add(message("launch"));
		}
		// The page is the runtime class name of the passed context, such as the Activity subclass.
		pageName = context.getClass().getName();
		pageStartMillis = now;
	}

	void onPause(Context context)
	{
		long now = System.currentTimeMillis();
		// No page message is made when tracking is off or no resume opened a page.
		if (openActivitiesTrack && pageName != null)
		{
			JSONObject page = message("page");
			put(page, "name", pageName);
			put(page, "duration", now - pageStartMillis);
			add(page);
		}
		pageName = null;
		// The next onResume compares against this time.
		lastPauseMillis = now;
		// Each pause sends what has been collected, including the page message just added.
		flush(context);
	}

	/**
	 * A duration of -1 means none was measured.
	 */
	void onEvent(Context context, String event, String label, long duration, int count)
	{
		JSONObject message = message("event");
		put(message, "event", event);
		if (!TextUtils.isEmpty(label))
		{
			put(message, "label", label);
		}
		// Only -1 leaves duration out; any other value, 0 included, is sent.
		if (duration != -1)
		{
			put(message, "duration", duration);
		}
		put(message, "count", count);
		add(message);
	}

	void onEvent(Context context, String event, Map attributes, long duration)
	{
		JSONObject message = message("ekv");
		put(message, "event", event);
		if (attributes != null)
		{
			// The map's entries become a nested JSON object.
			put(message, "attributes", new JSONObject(attributes));
		}
		if (duration != -1)
		{
			put(message, "duration", duration);
		}
		add(message);
	}

	void onEventBegin(Context context, String event)
	{
		onEventBegin(context, event, null);
	}

	void onEventBegin(Context context, String event, String label)
	{
		synchronized (eventBegins)
		{
			// A null label becomes the text null in the key, so the one-argument begin and end
			// match; a repeated begin replaces the earlier start time.
			eventBegins.put(event + "\n" + label, System.currentTimeMillis());
		}
	}

	void onEventEnd(Context context, String event)
	{
		onEventEnd(context, event, null);
	}

	/**
	 * Records the event with the time since its begin; an end without a begin records nothing.
	 */
	void onEventEnd(Context context, String event, String label)
	{
		Long begin;
		synchronized (eventBegins)
		{
			// Removing the begin makes a second end find nothing.
			begin = eventBegins.remove(event + "\n" + label);
		}
		if (begin == null)
		{
			Log.info(TAG, "onEventEnd without onEventBegin: " + event);
			return;
		}
		// Example: a begin at 1000 and an end at 1250 record duration 250 with count 1.
		onEvent(context, event, label, System.currentTimeMillis() - begin, 1);
	}

	void onKVEventBegin(Context context, String eventId, Map key2value, String primaryKey)
	{
		String key = "kv\n" + eventId + "\n" + primaryKey;
		synchronized (eventBegins)
		{
			eventBegins.put(key, System.currentTimeMillis());
			// The caller's map itself is kept, so its contents at end time are what gets sent.
			kvEventAttributes.put(key, key2value);
		}
	}

	void onKVEventEnd(Context context, String eventId, String primaryKey)
	{
		String key = "kv\n" + eventId + "\n" + primaryKey;
		Long begin;
		Map attributes;
		synchronized (eventBegins)
		{
			begin = eventBegins.remove(key);
			attributes = kvEventAttributes.remove(key);
		}
		if (begin == null)
		{
			Log.info(TAG, "onKVEventEnd without onKVEventBegin: " + eventId);
			return;
		}
		onEvent(context, eventId, attributes, System.currentTimeMillis() - begin);
	}

	void onAdMonitor(Context context, String adId, String code)
	{
		JSONObject message = message("ad");
		put(message, "ad_id", adId);
		put(message, "code", code);
		add(message);
	}

	/**
	 * Reports the app's uncaught exceptions, then hands each on to the handler that was there
	 * before.
	 */
	void onError(Context context)
	{
		if (errorHandlerSet)
		{
			return;
		}
		errorHandlerSet = true;
		// The handler keeps the application context, not the one passed in.
		final Context appContext = context.getApplicationContext();
		// Captured once, at install time; it may be null.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
		{
			public void uncaughtException(Thread thread, Throwable ex)
			{
				StringWriter trace = new StringWriter();
				ex.printStackTrace(new PrintWriter(trace));
				// The error message joins messages first, so the takeMessages call below sends it
				// with everything collected before.
				reportError(appContext, trace.toString());
				// Sent on the crashing thread, before the process may end.
				new PlayDataAgentController$SendMessageRunnable(PlayDataAgentController.this, appContext, takeMessages()).run();
				if (previous != null)
				{
					previous.uncaughtException(thread, ex);
				}
			}
		});
	}

	void reportError(Context context, String errorStr)
	{
		JSONObject message = message("error");
		put(message, "error", errorStr);
		add(message);
	}

	void flush(Context context)
	{
		// Messages are taken here on the caller's thread, so any added after this call wait for
		// the next flush.
		sender.execute(new PlayDataAgentController$SendMessageRunnable(this, context, takeMessages()));
	}

	/**
	 * Runs with lock held. POSTs the messages left from failed sends and these to the collector
	 * as one document; those that fail to go out are kept for the next send.
	 */
	void sendMessage(Context context, JSONObject[] datas)
	{
		// New messages go after those kept from failed sends, keeping their order.
		for (JSONObject data : datas)
		{
			unsent.add(data);
		}
		// With nothing kept and nothing new, no request is made.
		if (unsent.isEmpty())
		{
			return;
		}
		try
		{
			// The document lists all of unsent, so it must be built after the loop above.
			byte[] body = document(context).toString().getBytes("UTF-8");
			HttpURLConnection connection = (HttpURLConnection) new URL(
					System.getProperty(COLLECTOR_PROPERTY, DEFAULT_COLLECTOR)).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			int code = connection.getResponseCode();
			connection.disconnect();
			// Any 2xx counts as delivered: 204 gives 2 and clears unsent, while 302 gives 3 and
			// 500 gives 5, and both keep it.
			if (code / 100 != 2)
			{
				Log.info(TAG, "collector answered " + code + ", " + unsent.size() + " messages kept");
				return;
			}
			Log.info(TAG, "sent " + unsent.size() + " messages");
			unsent.clear();
		}
		catch (Exception e)
		{
			// Any failure, such as an unreachable host or a bad collector address, keeps unsent
			// for the next send.
			Log.info(TAG, "send failed, " + unsent.size() + " messages kept: " + e);
		}
	}

	private JSONObject document(Context context)
	{
		JSONObject document = new JSONObject();
		// A null key or channel is dropped by put, so the document then lacks that field.
		put(document, "app_key", appKey);
		put(document, "channel", channel);
		put(document, "sdk_version", PlayDataAgent.getSDKVersion());
		put(document, "package", context.getPackageName());
		try
		{
			// A failed version lookup is logged, and the document still goes out without
			// app_version.
			put(document, "app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		}
		catch (Exception e)
		{
			Log.info(TAG, "no app version: " + e);
		}
		put(document, "device_model", Build.MODEL);
		put(document, "os_version", Build.VERSION.RELEASE);
		SharedPreferences user = PreferencesUtils.getAgentUserPreferences(context);
		// Age and gender appear only once stored; the defaults are never read because contains is
		// checked first.
		if (user.contains("age"))
		{
			put(document, "age", user.getInt("age", 0));
		}
		if (user.contains("gender"))
		{
			put(document, "gender", user.getInt("gender", 2));
		}
		// Without a stored id, these are null and are left out.
		put(document, "user_id", user.getString("user_id", null));
		put(document, "id_source", user.getString("id_source", null));
		if (gpuRenderer != null || gpuVendor != null)
		{
			JSONObject gpu = new JSONObject();
			put(gpu, "renderer", gpuRenderer);
			put(gpu, "vendor", gpuVendor);
			put(document, "gpu", gpu);
		}
		// The location is looked up only when automatic location is on.
		Location location = autoLocation ? lastKnownLocation(context) : null;
		if (location != null)
		{
			JSONObject place = new JSONObject();
			put(place, "latitude", location.getLatitude());
			put(place, "longitude", location.getLongitude());
			put(document, "location", place);
		}
		put(document, "messages", new JSONArray(unsent));
		return document;
	}

	/**
	 * The newest fix of the enabled providers, or null without one or without the permission.
	 */
	private Location lastKnownLocation(Context context)
	{
		Location newest = null;
		try
		{
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : manager.getProviders(true))
			{
				Location location = manager.getLastKnownLocation(provider);
				// Keeps the fix with the latest time; on equal times, the first provider found
				// wins.
				if (location != null && (newest == null || location.getTime() > newest.getTime()))
				{
					newest = location;
				}
			}
		}
		catch (SecurityException e)
		{
			// Any fix found before the exception is still returned.
			Log.info(TAG, "no location permission");
		}
		return newest;
	}

	private JSONObject message(String type)
	{
		JSONObject message = new JSONObject();
		put(message, "type", type);
		put(message, "session_id", sessionId);
		put(message, "time", System.currentTimeMillis());
		return message;
	}

	private void add(JSONObject message)
	{
		// This monitor guards the list between the app thread, the crash handler's thread and
		// flush.
		synchronized (messages)
		{
			messages.add(message);
		}
	}

	private JSONObject[] takeMessages()
	{
		synchronized (messages)
		{
			// Copying and clearing in one block keeps a message added concurrently from being lost
			// or taken twice.
			JSONObject[] taken = messages.toArray(new JSONObject[messages.size()]);
			messages.clear();
			return taken;
		}
	}

	private static void put(JSONObject json, String key, Object value)
	{
		try
		{
			json.put(key, value);
		}
		catch (JSONException e)
		{
			// A value that put rejects, such as a NaN double, is logged and its key left out.
			Log.info(TAG, "not put: " + key);
		}
	}
}
