/*
 * Robolectric tests of the event pipeline. Public calls become rows in the events database. After
 * a connectivity broadcast, and then once per send interval, a batch is posted to a local server
 * that records each post's form fields. Statics are reset before each test, start waits until the
 * server's config has applied, and ShadowSystemClock drives the sends. The tests also cover
 * argument checks, events dropped before a session, retries, batch size, grouping by session,
 * payload fields and the attribute limits.
 */
package com.inmobi.ltvp.events;

import static com.ralreria.FlingTheMuck.UnityMessages.idleMain;
import static com.ralreria.FlingTheMuck.UnityMessages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.inmobi.ltvp.db.IMAppDatabaseManager;
import com.inmobi.ltvp.db.IMAppEvents;
import com.inmobi.ltvp.events.IMLTVPEvents.IMItemType;
import com.inmobi.ltvp.net.NetworkManager;
import com.inmobi.ltvp.net.PayloadBuilder;
import com.inmobi.ltvp.util.IMAppUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.LtvpServer;

@RunWith(RobolectricTestRunner.class)
public class IMLTVPEventsTest {
	private Application app;
	private LtvpServer server;

	/** The library keeps its parts in statics: each test starts it anew, as a new app start does. */
	@Before
	public void newAppStart() throws Exception {
		// The previous test's handler thread is stopped so it sends nothing more; the field is
		// nulled so start can wait for a new one.
		if (NetworkManager.mHandler != null) {
			NetworkManager.mHandler.getLooper().quit();
			NetworkManager.mHandler = null;
		}
		// Clearing the singletons by reflection makes getInstance rebuild each part with this
		// test's application and database.
		clear(NetworkManager.class, "instance");
		clear(IMLTVPEvents.class, "sharedInstance");
		clear(IMLTVPEvents.class, "appContext");
		clear(IMAppDatabaseManager.class, "instance");
		app = RuntimeEnvironment.getApplication();
		// A fixed ANDROID_ID so the device-derived values are the same in each run.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1c0ffee0d15ea5");
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	private static void clear(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Starts the server and the library, and waits for the server's config to apply. */
	private IMLTVPEvents start(int intervalSeconds, int maxEvents) throws Exception {
		// The config is served in query form, so start(2, 100) gives
		// "timeinterval=2&maxevents=100".
		server = new LtvpServer("timeinterval=" + intervalSeconds + "&maxevents=" + maxEvents, null);
		server.useAsProxy();
		IMLTVPEvents events = IMLTVPEvents.getInstance(app);
		// The server gives seconds and IMAppUtils holds milliseconds, so 2 must read 2000;
		// maxevents is held as a String.
		waitFor(() -> IMAppUtils.getTimeinterval() == intervalSeconds * 1000L
				&& IMAppUtils.getMaxevents().equals(Integer.toString(maxEvents)) && NetworkManager.mHandler != null,
				"the config and the network manager");
		return events;
	}

	/** The rules' tests use another interval than the whole path's, which shows the config applying. */
	private IMLTVPEvents start() throws Exception {
		return start(2, 100);
	}

	private static long stored() {
		// Counts the rows straight from the table, whatever the library has read.
		return DatabaseUtils.queryNumEntries(IMAppDatabaseManager.getInstance().getReadableDatabase(), "events");
	}

	/** The system's connectivity broadcast arrives; the first send is one interval later. */
	private void connect() {
		// The broadcast the connectivity receiver listens for; idleMain delivers it on the main
		// looper.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idleMain();
	}

	/** Moves the clock by one send interval and waits for the server to get the posts. */
	private void sendInterval(int posts) throws Exception {
		// Moves the clock by one whole interval. The wait needs both the post count and a newly
		// queued MESSAGE_PING, so the next call starts from a scheduled send.
		ShadowSystemClock.advanceBy(Duration.ofMillis(IMAppUtils.getTimeinterval()));
		waitFor(() -> server.eventPosts.size() == posts && NetworkManager.mHandler.hasMessages(NetworkManager.MESSAGE_PING),
				posts + " posts");
	}

	private static JSONArray batch(Map<String, String> post) throws Exception {
		// The "payload" field holds a JSON array with one object per session.
		return new JSONArray(post.get("payload"));
	}

	private static String types(JSONArray events) throws Exception {
		StringBuilder types = new StringBuilder();
		for (int i = 0; i < events.length(); i++) {
			// Joins each event's "t" code with spaces, for example "ss ce es".
			types.append(events.getJSONObject(i).getString("t")).append(' ');
		}
		return types.toString().trim();
	}

	@Test
	public void aSessionsEventsReachTheEventsServerAndLeaveTheStore() throws Exception {
		// An interval of 1 second, so the one-second advance below makes the first send.
		IMLTVPEvents events = start(1, 100);
		events.startSession("app-1", Collections.singletonMap("player", "ann"));
		events.beginSection(1, "Swamp \"Deep\"", null);
		events.acquireItem("boots", IMItemType.DURABLE, 1, 0.99, "USD", 1, null);
		events.acquireItem("hat", IMItemType.CONSUMABLE, 1, 0, null, 1, null);
		events.endSection(1, "Swamp \"Deep\"", null);
		events.trackCustomEvent("fling\\up", null);
		events.endSession(null);
		// Seven calls give seven rows while no network has been reported.
		waitFor(() -> stored() == 7, "seven stored events");
		connect();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		waitFor(() -> server.eventPosts.size() == 1, "the batch");

		assertEquals("app-1", server.eventPosts.get(0).get("app_id"));
		JSONArray batch = batch(server.eventPosts.get(0));
		assertEquals(1, batch.length());
		JSONObject session = batch.getJSONObject(0).getJSONObject("session");
		// The user id is expected to be 40 lowercase hex characters.
		assertTrue(session.getString("uid").matches("[0-9a-f]{40}"));
		assertEquals("com.ralreria.FlingTheMuck", session.getString("a"));
		assertEquals("Fling The Muck", session.getString("an"));
		assertEquals("1.0", session.getString("av"));
		assertEquals("android", session.getString("p"));
		assertEquals("1.0.0", session.getString("sv"));
		assertEquals("us", session.getString("co"));
		assertNotEquals("", session.getString("ss"));
		long sessionStart = session.getLong("sts");
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - sessionStart) < 60);

		JSONArray list = batch.getJSONObject(0).getJSONArray("events");
		assertEquals("ss lb ai ai le ce es", types(list));
		assertEquals("ann", list.getJSONObject(0).getJSONObject("am").getString("player"));
		// The session-start event's timestamp equals the session's sts.
		assertEquals(sessionStart, list.getJSONObject(0).getLong("ts"));
		assertEquals("Swamp \"Deep\"", list.getJSONObject(1).getString("ln"));
		assertEquals(1, list.getJSONObject(1).getInt("ld"));
		JSONObject item = list.getJSONObject(2);
		assertEquals("boots", item.getString("in"));
		// DURABLE is sent as 2 in "it".
		assertEquals(2, item.getInt("it"));
		assertEquals(1, item.getInt("ic"));
		assertEquals(0.99, item.getDouble("ca"), 1e-9);
		assertEquals("USD", item.getString("ct"));
		assertEquals("hat", list.getJSONObject(3).getString("in"));
		// A null currency is left out and is not sent as empty.
		assertFalse(list.getJSONObject(3).has("ct"));
		assertEquals(1, list.getJSONObject(4).getInt("ls"));
		// The backslash and the quotes above survive storage and JSON unchanged.
		assertEquals("fling\\up", list.getJSONObject(5).getString("en"));
		assertTrue(list.getJSONObject(6).getLong("ts") >= sessionStart);
		// The sent rows are deleted after the post, so the count is polled.
		waitFor(() -> stored() == 0, "the sent rows to be deleted");
	}

	@Test
	public void eventsBeforeStartSessionAreDroppedWithAWarning() throws Exception {
		IMLTVPEvents events = start();
		events.beginSection(2, "Bog", null);
		events.trackCustomEvent("fling", null);
		waitFor(() -> {
			// The tag carries the library version, and the warning comes as a throwable whose
			// message names the refused call.
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InMobiLTVPSDK_1.1.0")) {
				if (item.throwable != null && item.throwable.getMessage()
						.equals("Please call startSession before calling trackCustomEvent")) {
					return true;
				}
			}
			return false;
		}, "the warning");
		assertEquals(0, stored());
	}

	@Test
	public void badArgumentsAreRefused() throws Exception {
		IMLTVPEvents events = start();
		// A blank app id, a negative count, an empty item name, a null type in the exchange and a
		// null event name are each refused with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> events.startSession(" ", null));
		assertThrows(IllegalArgumentException.class,
				() -> events.acquireItem("boots", IMItemType.DURABLE, -1, 0.99, "USD", 1, null));
		assertThrows(IllegalArgumentException.class, () -> events.consumeItem("", IMItemType.CONSUMABLE, 1, 1, null));
		assertThrows(IllegalArgumentException.class,
				() -> events.exchangeItem("boots", IMItemType.DURABLE, 1, "hat", null, 1, 1, null));
		assertThrows(IllegalArgumentException.class, () -> events.trackCustomEvent(null, null));
	}

	@Test
	public void rowsStayUntilTheFifthFailedSend() throws Exception {
		IMLTVPEvents events = start();
		// Every post answers 500. The rows stay through four failed sends and are gone after the
		// fifth.
		server.eventsStatus = 500;
		events.startSession("app-1", null);
		events.trackCustomEvent("fling", null);
		waitFor(() -> stored() == 2, "two stored events");
		connect();
		for (int posts = 1; posts <= 4; posts++) {
			sendInterval(posts);
			assertEquals(2, stored());
		}
		sendInterval(5);
		assertEquals(0, stored());
	}

	@Test
	public void aBatchHoldsAtMostMaxevents() throws Exception {
		// With maxevents 2, the four rows go as two batches of two, oldest first.
		IMLTVPEvents events = start(2, 2);
		events.startSession("app-1", null);
		events.trackCustomEvent("fling", null);
		events.trackCustomEvent("splat", null);
		events.trackCustomEvent("splosh", null);
		waitFor(() -> stored() == 4, "four stored events");
		connect();
		sendInterval(1);
		sendInterval(2);
		assertEquals("ss ce", types(batch(server.eventPosts.get(0)).getJSONObject(0).getJSONArray("events")));
		assertEquals("ce ce", types(batch(server.eventPosts.get(1)).getJSONObject(0).getJSONArray("events")));
		assertEquals(0, stored());
	}

	@Test
	public void twoSessionsGoAsTwoSessionObjectsInOneBatch() throws Exception {
		IMLTVPEvents events = start();
		for (String name : new String[] { "fling", "splat" }) {
			events.startSession("app-1", null);
			events.trackCustomEvent(name, null);
			events.endSession(null);
		}
		waitFor(() -> stored() == 6, "six stored events");
		connect();
		sendInterval(1);
		JSONArray batch = batch(server.eventPosts.get(0));
		// Each session becomes its own object with its own ss id, and each object lists its three
		// events in order.
		assertEquals(2, batch.length());
		assertNotEquals(batch.getJSONObject(0).getJSONObject("session").getString("ss"),
				batch.getJSONObject(1).getJSONObject("session").getString("ss"));
		for (int i = 0; i < 2; i++) {
			assertEquals("ss ce es", types(batch.getJSONObject(i).getJSONArray("events")));
		}
	}

	@Test
	public void aRowsAttemptTimeIsSentAsItsAttemptTime() throws Exception {
		// Builds the payload directly from one row, without the database. Time taken 42 and
		// attempt time 7 must land in "tt" and "at" separately.
		IMAppEvents row = new IMAppEvents(IMAppEvents.TYPE_LEVEL_END);
		row.setEventSessionId("s-1");
		row.setEventSessionTimeStamp("1797000000");
		row.setEventTimeTaken("42");
		row.setEventAttemptTime("7");
		String payload = new PayloadBuilder().getPayloadList(Collections.singletonList(row), app).getCompletePayload();
		JSONObject event = new JSONArray(payload).getJSONObject(0).getJSONArray("events").getJSONObject(0);
		assertEquals(42, event.getInt("tt"));
		assertEquals(7, event.getInt("at"));
	}

	@Test
	public void attributeMapsKeepOnlyKeysWithinTheLimits() throws Exception {
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put("player", "ann");
		// An empty key and a 20-character key are dropped, and the 19-character key is kept.
		attributes.put("", "nameless");
		attributes.put("k234567890123456789", "nineteen");
		attributes.put("k2345678901234567890", "twenty");
		JSONObject kept = new JSONObject(IMAppUtils.convertToJSON(attributes));
		assertEquals(2, kept.length());
		assertEquals("ann", kept.getString("player"));
		assertEquals("nineteen", kept.getString("k234567890123456789"));
		// A map whose only key is dropped gives null instead of an empty object.
		assertNull(IMAppUtils.convertToJSON(Collections.singletonMap("", "nameless")));
		Map<String, String> tooMany = new HashMap<String, String>();
		// The loop runs from 0 to getParamscount inclusive, so it makes one key more than the
		// limit, and the whole map gives null.
		for (int i = 0; i <= IMAppUtils.getParamscount(); i++) {
			tooMany.put("k" + i, "v");
		}
		assertNull(IMAppUtils.convertToJSON(tooMany));
	}
}
