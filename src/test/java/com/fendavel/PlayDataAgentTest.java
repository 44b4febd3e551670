/*
 * Drives PlayDataAgent's static calls under Robolectric and checks the JSON documents the
 * controller posts to a Collector started for each test. The agent's state lives on across tests,
 * so setup points the collector property at the new collector, resets the settings and drains
 * anything an earlier test left unsent. Each check flushes, then reads the next posted document,
 * waiting up to a time limit, and compares its fields and messages.
 */
package com.fendavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fendavel.object.Gender;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import playdata.Collector;

@RunWith(RobolectricTestRunner.class)
public class PlayDataAgentTest
{

	private Collector collector;
	private Activity activity;

	@Before
	public void start() throws Exception
	{
		collector = new Collector(0);
		// Set before any flush, since the controller reads the address at each send.
		System.setProperty(PlayDataAgentController.COLLECTOR_PROPERTY, collector.url());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Settings persist between tests in the same process, so each one is reset to the
		// controller's defaults.
		PlayDataAgent.setSessionContinueMillis(30000);
		PlayDataAgent.openActivityDurationTrack(true);
		PlayDataAgent.setAutoLocation(false);
		PlayDataAgent.setDebugMode(false);
		// What an earlier test left unsent goes now.
		PlayDataAgent.flush(activity);
		// Waits at most 500 ms and ignores the result: with nothing left over, no request is made.
		collector.next(500);
	}

	@After
	public void stop()
	{
		collector.stop();
	}

	private JSONObject send() throws Exception
	{
		PlayDataAgent.flush(activity);
		// Fails the test when no document arrives within 5 seconds.
		String document = collector.next(5000);
		assertNotNull(document);
		return new JSONObject(document);
	}

	private JSONArray sendMessages() throws Exception
	{
		return send().getJSONArray("messages");
	}

	@Test
	public void sessionsContinueWithinTheIntervalAndPagesHaveDurations() throws Exception
	{
		PlayDataAgent.onResume(activity, "key-1", "channel-a");
		Thread.sleep(30);
		PlayDataAgent.onPause(activity);
		// onPause flushes by itself, so no flush call is needed here.
		JSONObject document = new JSONObject(collector.next(5000));
		assertEquals("key-1", document.getString("app_key"));
		assertEquals("channel-a", document.getString("channel"));
		JSONArray messages = document.getJSONArray("messages");
		// A launch from the first resume, then the page from the pause.
		assertEquals(2, messages.length());
		assertEquals("launch", messages.getJSONObject(0).getString("type"));
		JSONObject page = messages.getJSONObject(1);
		assertEquals("page", page.getString("type"));
		assertEquals(Activity.class.getName(), page.getString("name"));
		// At least the 30 ms slept between resume and pause.
		assertTrue(page.getLong("duration") >= 30);
		String session = page.getString("session_id");
		assertEquals(session, messages.getJSONObject(0).getString("session_id"));

		// Within the interval: the same session, no new launch.
		PlayDataAgent.onResume(activity);
		// Resumed well inside 30000 ms of the pause, so there is no launch, only a page message in
		// the same session.
		PlayDataAgent.onPause(activity);
		messages = new JSONObject(collector.next(5000)).getJSONArray("messages");
		assertEquals(1, messages.length());
		assertEquals(session, messages.getJSONObject(0).getString("session_id"));

		// Past the interval: a new session; without tracking, no page.
		PlayDataAgent.setSessionContinueMillis(0);
		PlayDataAgent.openActivityDurationTrack(false);
		Thread.sleep(5);
		PlayDataAgent.onResume(activity);
		PlayDataAgent.onPause(activity);
		messages = new JSONObject(collector.next(5000)).getJSONArray("messages");
		assertEquals(1, messages.length());
		assertEquals("launch", messages.getJSONObject(0).getString("type"));
		assertNotEquals(session, messages.getJSONObject(0).getString("session_id"));
	}

	@Test
	public void everyEventFormAndItsChecks() throws Exception
	{
		HashMap<String, String> attributes = new HashMap<String, String>();
		attributes.put("level", "3");
		PlayDataAgent.onEvent(activity, "e1");
		PlayDataAgent.onEvent(activity, "e2", 5);
		PlayDataAgent.onEvent(activity, "e3", "label");
		PlayDataAgent.onEvent(activity, "e4", "label", 4);
		PlayDataAgent.onEvent(activity, "e5", attributes);
		PlayDataAgent.onEventDuration(activity, "e6", 100);
		PlayDataAgent.onEventDuration(activity, "e7", "label", 200);
		PlayDataAgent.onEventDuration(activity, "e8", attributes, 300);
		// Only eight messages arrive, so these four dropped calls must add nothing.
		PlayDataAgent.onEventDuration(activity, "dropped", 0);
		PlayDataAgent.onEventDuration(activity, "dropped", "", 100);
		PlayDataAgent.onEventDuration(activity, "dropped", "label", -1);
		PlayDataAgent.onEventDuration(activity, "dropped", attributes, 0);
		JSONArray messages = sendMessages();
		assertEquals(8, messages.length());
		String[] expected = {
				"{\"event\":\"e1\",\"count\":1}",
				"{\"event\":\"e2\",\"count\":5}",
				"{\"event\":\"e3\",\"label\":\"label\",\"count\":1}",
				"{\"event\":\"e4\",\"label\":\"label\",\"count\":4}",
				"{\"event\":\"e5\",\"attributes\":{\"level\":\"3\"}}",
				"{\"event\":\"e6\",\"duration\":100,\"count\":1}",
				"{\"event\":\"e7\",\"label\":\"label\",\"duration\":200,\"count\":1}",
				"{\"event\":\"e8\",\"attributes\":{\"level\":\"3\"},\"duration\":300}" };
		for (int i = 0; i < expected.length; i++)
		{
			JSONObject message = messages.getJSONObject(i);
			// Indexes 4 and 7 are the map forms, sent as ekv.
			assertEquals(i == 4 || i == 7 ? "ekv" : "event", message.remove("type"));
			message.remove("session_id");
			message.remove("time");
			// Session id and time differ on each run and are removed; the expected texts follow
			// the order in which the controller puts keys.
			assertEquals(expected[i], message.toString());
		}
	}

	@Test
	public void timedEventsFromBeginToEnd() throws Exception
	{
		HashMap<String, String> attributes = new HashMap<String, String>();
		attributes.put("boss", "dragon");
		PlayDataAgent.onEventBegin(activity, "level");
		// Different labels give separate keys, so both timers run at once.
		PlayDataAgent.onEventBegin(activity, "level", "hard");
		PlayDataAgent.onKVEventBegin(activity, "fight", attributes, "f1");
		// Each of the three durations covers at least this sleep.
		Thread.sleep(20);
		PlayDataAgent.onEventEnd(activity, "level");
		PlayDataAgent.onEventEnd(activity, "level", "hard");
		PlayDataAgent.onKVEventEnd(activity, "fight", "f1");
		// An end without its begin, or a second end, records nothing.
		PlayDataAgent.onEventEnd(activity, "level");
		PlayDataAgent.onEventEnd(activity, "level", "easy");
		PlayDataAgent.onKVEventEnd(activity, "fight", "f2");
		JSONArray messages = sendMessages();
		assertEquals(3, messages.length());
		assertFalse(messages.getJSONObject(0).has("label"));
		assertEquals("hard", messages.getJSONObject(1).getString("label"));
		assertEquals("dragon", messages.getJSONObject(2).getJSONObject("attributes").getString("boss"));
		for (int i = 0; i < 3; i++)
		{
			assertTrue(messages.getJSONObject(i).getLong("duration") >= 20);
		}
	}

	@Test
	public void uncaughtExceptionIsReportedAndReachesThePreviousHandler() throws Exception
	{
		final List<Throwable> previous = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		// A recording handler is made the default before onError, so it becomes the previous
		// handler the agent passes each exception to.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
		{
			public void uncaughtException(Thread thread, Throwable ex)
			{
				previous.add(ex);
			}
		});
		try
		{
			PlayDataAgent.onError(activity, "key-err");
			Thread crash = new Thread(new Runnable()
			{
				public void run()
				{
					// Thrown on a new thread, so the default handler runs.
					throw new IllegalStateException("boom");
				}
			});
			crash.start();
			crash.join();
			// The crash handler sends on the crashing thread, so after join the document is
			// already on its way.
			JSONObject document = new JSONObject(collector.next(5000));
			assertEquals("key-err", document.getString("app_key"));
			// The error comes first, since nothing else was collected in this test before the
			// crash.
			JSONObject error = document.getJSONArray("messages").getJSONObject(0);
			assertEquals("error", error.getString("type"));
			assertTrue(error.getString("error").contains("IllegalStateException: boom"));
			assertEquals(1, previous.size());
			assertEquals("boom", previous.get(0).getMessage());
		}
		finally
		{
			// Restored so that later tests and the runner keep the original handler.
			Thread.setDefaultUncaughtExceptionHandler(original);
		}

		// After the restore, reportError still adds an ordinary error message.
		PlayDataAgent.reportError(activity, "save failed");
		assertEquals("save failed", sendMessages().getJSONObject(0).getString("error"));
	}

	@Test
	public void adMonitorCodes() throws Exception
	{
		PlayDataAgent.onAdClick(activity, "ad1");
		PlayDataAgent.onAdShow(activity, "ad1");
		PlayDataAgent.onAdRequestFailed(activity, "ad2");
		PlayDataAgent.onAdRequestSucceed(activity, "ad3");
		JSONArray messages = sendMessages();
		// Expected ad id and code pairs for click, show, failed request and succeeded request.
		String[] codes = { "ad1 c", "ad1 s", "ad2 rf", "ad3 rs" };
		for (int i = 0; i < codes.length; i++)
		{
			JSONObject ad = messages.getJSONObject(i);
			assertEquals("ad", ad.getString("type"));
			assertEquals(codes[i], ad.getString("ad_id") + " " + ad.getString("code"));
		}
	}

	@Test
	public void userProfileIsStoredAndSent() throws Exception
	{
		PlayDataAgent.setAge(activity, 150);
		// The assertions below expect 150, so 151 and -1 change nothing.
		PlayDataAgent.setAge(activity, 151);
		PlayDataAgent.setAge(activity, -1);
		PlayDataAgent.setGender(activity, Gender.FEMALE);
		PlayDataAgent.setUserID(activity, "u-7", "qq");
		// An empty source keeps the earlier source while the id changes; an empty id with a source
		// changes neither.
		PlayDataAgent.setUserID(activity, "u-8", "");
		PlayDataAgent.setUserID(activity, "", "weibo");
		PlayDataAgent.onEvent(activity, "login");
		JSONObject document = send();
		assertEquals(150, document.getInt("age"));
		// FEMALE is stored as 1.
		assertEquals(1, document.getInt("gender"));
		assertEquals("u-8", document.getString("user_id"));
		assertEquals("qq", document.getString("id_source"));
		PlayDataAgent.setGender(activity, Gender.UNKNOWN);
		// UNKNOWN is stored as 2.
		assertEquals(2, com.fendavel.common.PreferencesUtils.getAgentUserPreferences(activity).getInt("gender", -1));
	}

	@Test
	public void deliveryCarriesDeviceFactsLocationAndGpu() throws Exception
	{
		PlayDataAgent.setAppKey("key-2");
		PlayDataAgent.setChannel("channel-b");
		PlayDataAgent.setAutoLocation(true);
		// The permission, an enabled provider and a last fix let lastKnownLocation find this fix.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// A proxy GL10 whose glGetString returns the renderer text for GL_RENDERER and the vendor
		// text for anything else.
		PlayDataAgent.setOpenGLContext((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
				new Class<?>[] { GL10.class }, new InvocationHandler()
				{
					public Object invoke(Object proxy, Method method, Object[] args)
					{
						// args[0] is the int name passed to glGetString, the only method
						// setOpenGLContext calls.
						return ((Integer) args[0]) == GL10.GL_RENDERER ? "Mali-400 MP" : "ARM";
					}
				}));
		PlayDataAgent.onEvent(activity, "start");
		JSONObject document = send();
		assertEquals("key-2", document.getString("app_key"));
		assertEquals("channel-b", document.getString("channel"));
		assertEquals(PlayDataAgent.getSDKVersion(), document.getString("sdk_version"));
		assertEquals(activity.getPackageName(), document.getString("package"));
		assertEquals(android.os.Build.MODEL, document.getString("device_model"));
		assertEquals(android.os.Build.VERSION.RELEASE, document.getString("os_version"));
		assertEquals(31.23, document.getJSONObject("location").getDouble("latitude"), 1e-9);
		assertEquals(121.47, document.getJSONObject("location").getDouble("longitude"), 1e-9);
		assertEquals("Mali-400 MP", document.getJSONObject("gpu").getString("renderer"));
		assertEquals("ARM", document.getJSONObject("gpu").getString("vendor"));
	}

	@Test
	public void failedSendIsKeptForTheNextAndDebugModeLogs() throws Exception
	{
		PlayDataAgent.setDebugMode(true);
		// Nothing listens on port 1 of this machine.
		System.setProperty(PlayDataAgentController.COLLECTOR_PROPERTY, "http://localhost:1/playdata");
		PlayDataAgent.onEvent(activity, "offline");
		// This send fails, and its message is kept in unsent.
		PlayDataAgent.flush(activity);
		// Lets the sender thread finish the failed attempt before the address switches back.
		Thread.sleep(500);
		System.setProperty(PlayDataAgentController.COLLECTOR_PROPERTY, collector.url());
		PlayDataAgent.onEvent(activity, "online");
		JSONArray messages = sendMessages();
		// The kept message goes first, then the new one.
		assertEquals(messages.toString(), 2, messages.length());
		assertEquals("offline", messages.getJSONObject(0).getString("event"));
		assertEquals("online", messages.getJSONObject(1).getString("event"));
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlayDataAgent"))
		{
			// With debug mode on, sendMessage logs the failure with the kept count under the
			// PlayDataAgent tag.
			logged |= item.msg.startsWith("send failed, 1 messages kept");
		}
		assertTrue(logged);
	}

	@Test
	public void webViewLinksBecomeEventsAndTheRestReachesTheAppsClient() throws Exception
	{
		final List<String> seen = new ArrayList<String>();
		WebViewClient appClient = new WebViewClient()
		{
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				seen.add(url);
				return false;
			}

			public void onPageFinished(WebView view, String url)
			{
				seen.add("finished " + url);
			}
		};
		WebView webView = new WebView(activity);
		new PlayDataAgentJSInterface(activity, webView, appClient);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// Links in the playdata scheme are consumed, so true comes back.
		assertTrue(client.shouldOverrideUrlLoading(webView,
				"playdata://event/" + Uri.encode("{\"e\":\"tap\",\"l\":\"share\",\"d\":7}")));
		assertTrue(client.shouldOverrideUrlLoading(webView,
				"playdata://ekv/" + Uri.encode("{\"e\":\"buy\",\"d\":3,\"k\":{\"item\":\"hint\"}}")));
		// A link without an event name is consumed yet records nothing, so only two messages
		// arrive.
		assertTrue(client.shouldOverrideUrlLoading(webView, "playdata://event/" + Uri.encode("{\"l\":\"no e\"}")));
		// Other URLs reach the app's client, whose false comes back.
		assertFalse(client.shouldOverrideUrlLoading(webView, "http://localhost/next"));
		client.onPageFinished(webView, "http://localhost/next");
		// The app's client saw only the ordinary URL and the page-finished callback.
		assertEquals("[http://localhost/next, finished http://localhost/next]", seen.toString());

		JSONArray messages = sendMessages();
		assertEquals(2, messages.length());
		JSONObject tap = messages.getJSONObject(0);
		// The event link's e, l and d became event, label and duration.
		assertEquals("tap share 7", tap.getString("event") + " " + tap.getString("label") + " " + tap.getLong("duration"));
		JSONObject buy = messages.getJSONObject(1);
		assertEquals("ekv", buy.getString("type"));
		assertEquals(3, buy.getLong("duration"));
		assertEquals("hint", buy.getJSONObject("attributes").getString("item"));
	}
}
