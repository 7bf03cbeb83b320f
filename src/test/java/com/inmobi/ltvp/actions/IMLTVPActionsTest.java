/*
 * Robolectric tests of the interstitial and banner action views. A local server acts as the HTTP
 * proxy, serves each slot's action from an XML file in a temporary folder and records the ping
 * URLs it receives. Every listener appends what it hears to one shared list. await polls until
 * enough entries have arrived and then compares the whole list, so the order of callbacks is
 * checked as well as their presence. The tests cover HTML, ad and custom actions, pings, load
 * failures, a repeated load, and banner refresh and detach.
 */
package com.inmobi.ltvp.actions;

import static com.ralreria.FlingTheMuck.UnityMessages.idleMain;
import static com.ralreria.FlingTheMuck.UnityMessages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.inmobi.androidsdk.IMAdView;
import com.inmobi.ltvp.actions.IMLTVPAction.IMErrorCode;
import com.inmobi.ltvp.actions.IMLTVPAction.IMLTVPPingType;
import com.ralreria.FlingTheMuck.SLActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.LtvpServer;

@RunWith(RobolectricTestRunner.class)
public class IMLTVPActionsTest {
	/**
	 * Holds one <slot>.xml per action; a slot with no file is how a test gets no fill.
	 */
	@Rule
	public TemporaryFolder actions = new TemporaryFolder();

	/**
	 * Copy-on-write because callbacks may be added from other threads while the test thread reads
	 * the list.
	 */
	private final List<String> heard = new CopyOnWriteArrayList<String>();
	private Activity activity;
	private LtvpServer server;

	@Before
	public void launch() throws Exception {
		server = new LtvpServer("", actions.getRoot());
		// Routes the app's HTTP through the server, so the action requests and the ping URLs
		// written in the XML all reach it.
		server.useAsProxy();
		activity = Robolectric.buildActivity(SLActivity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void action(long slot, String xml) throws Exception {
		// The slot number names the file, so slot 101 is served from 101.xml.
		Files.write(new File(actions.getRoot(), slot + ".xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	private IMLTVPInterstitial interstitial(long slot) {
		IMLTVPInterstitial interstitial = new IMLTVPInterstitial(activity, "app-1", slot);
		interstitial.setIMLTVPInterstitialListener(new IMLTVPInterstitialListener() {
			public void onActionLoaded(IMLTVPInterstitial i) {
				heard.add("loaded");
			}

			public void onCustomActionLoaded(IMLTVPInterstitial i, String data) {
				heard.add("custom " + data);
			}

			public void onActionFailed(IMLTVPInterstitial i, IMErrorCode errorCode) {
				heard.add("failed " + errorCode);
			}

			public void onShowActionScreen(IMLTVPInterstitial i) {
				heard.add("shown");
			}

			public void onDismissActionScreen(IMLTVPInterstitial i) {
				heard.add("dismissed");
			}

			public void onLeaveApplication(IMLTVPInterstitial i) {
				heard.add("left");
			}
		});
		return interstitial;
	}

	private IMLTVPBanner banner(long slot) {
		IMLTVPBanner banner = new IMLTVPBanner(activity, "app-1", slot);
		banner.setIMLTVPBannerListener(new IMLTVPBannerListener() {
			public void onActionLoaded(IMLTVPBanner b) {
				heard.add("loaded");
			}

			public void onActionFailed(IMLTVPBanner b, IMErrorCode errorCode) {
				heard.add("failed " + errorCode);
			}

			public void onDismissActionScreen(IMLTVPBanner b) {
			}

			public void onShowActionScreen(IMLTVPBanner b) {
			}

			public void onLeaveApplication(IMLTVPBanner b) {
			}
		});
		return banner;
	}

	private void await(String... expected) throws Exception {
		// Waits for at least as many entries, then requires exact equality, so an extra or
		// reordered callback fails the test.
		waitFor(() -> heard.size() >= expected.length, Arrays.toString(expected));
		assertEquals(Arrays.asList(expected), heard);
	}

	@Test
	public void anHtmlActionLoadsShowsTakesTheAcceptAndPingsItsGoal() throws Exception {
		// A "vg" action with success and failure ping URLs and an HTML page in CDATA.
		action(101, "<response><action type=\"vg\"><gs>http://pings.example/gs/101</gs><gf>http://pings.example/gf/101</gf>"
				+ "<![CDATA[<html><body>Take 5 coins?</body></html>]]></action></response>");
		IMLTVPInterstitial interstitial = interstitial(101);
		List<JSONObject> accepted = new CopyOnWriteArrayList<JSONObject>();
		interstitial.addIMLTVPCallback(IMLTVPAction.VG, new IMLTVPCallback() {
			public void onAcceptAction(IMLTVPActionResponse response) {
				accepted.add(response.getJson());
			}

			public void onRejectAction(IMLTVPActionResponse response) {
				heard.add("rejected");
			}
		});
		interstitial.loadAction();
		// The shadow WebView records loadDataWithBaseURL but never finishes the page. The test
		// therefore calls onPageFinished itself with the same base URL before expecting "loaded".
		waitFor(() -> interstitial.maWebView != null && shadowOf(interstitial.maWebView).getLastLoadDataWithBaseURL() != null,
				"the page");
		assertTrue(shadowOf(interstitial.maWebView).getLastLoadDataWithBaseURL().data.contains("Take 5 coins?"));
		shadowOf(interstitial.maWebView).getWebViewClient().onPageFinished(interstitial.maWebView,
				shadowOf(interstitial.maWebView).getLastLoadDataWithBaseURL().baseUrl);
		await("loaded");

		interstitial.showAction();
		await("loaded", "shown");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// The page's "imai" JavaScript object is called by reflection, as the page's script would
		// call it, with a JSON string.
		Object page = shadowOf(interstitial.maWebView).getJavascriptInterface("imai");
		Method accept = page.getClass().getMethod("acceptAction", String.class);
		// setAccessible is needed because the interface's class may not be public.
		accept.setAccessible(true);
		accept.invoke(page, "{\"coins\":5}");
		waitFor(() -> accepted.size() == 1, "the accept");
		assertEquals(5, accepted.get(0).getInt("coins"));

		// GOAL_SUCCESS must hit the gs URL; the gf URL is not expected.
		interstitial.registerPing(IMLTVPPingType.GOAL_SUCCESS);
		waitFor(() -> server.pings.contains("http://pings.example/gs/101"), "the goal ping");
		ShadowDialog.getLatestDialog().dismiss();
		await("loaded", "shown", "dismissed");
	}

	@Test
	public void anAdActionLoadsShowsAndDismisses() throws Exception {
		action(102, "<response><action type=\"ad\"><param key=\"nwid\">nw-77</param></action></response>");
		IMLTVPInterstitial interstitial = interstitial(102);
		interstitial.loadAction();
		await("loaded");
		interstitial.showAction();
		await("loaded", "shown");
		ShadowDialog.getLatestDialog().dismiss();
		await("loaded", "shown", "dismissed");
	}

	@Test
	public void aCustomActionHandsOverItsDataAndPingsImpressionAndClick() throws Exception {
		// The &amp; in the XML is decoded, so the click ping must arrive with a plain & in its
		// query.
		action(103, "<response><action type=\"custom\"><i>http://pings.example/i/103</i><c>http://pings.example/c/103?from=muck&amp;to=swamp</c>"
				+ "<![CDATA[{\"offer\":\"double muck\"}]]></action></response>");
		IMLTVPInterstitial interstitial = interstitial(103);
		interstitial.loadAction();
		await("custom {\"offer\":\"double muck\"}");
		interstitial.registerPing(IMLTVPPingType.IMPRESSION);
		interstitial.registerPing(IMLTVPPingType.CLICK);
		waitFor(() -> server.pings.containsAll(Arrays.asList("http://pings.example/i/103", "http://pings.example/c/103?from=muck&to=swamp")),
				"the impression and click pings");
	}

	@Test
	public void noActionForTheSlotIsNoFillAndAnAdThatFailsIsAnInternalError() throws Exception {
		// Slot 104 has no file, which gives NO_FILL; the ad action for 106 has no nwid param,
		// which gives INTERNAL_ERROR.
		interstitial(104).loadAction();
		await("failed NO_FILL");
		action(106, "<response><action type=\"ad\"></action></response>");
		interstitial(106).loadAction();
		await("failed NO_FILL", "failed INTERNAL_ERROR");
	}

	@Test
	public void anUnreachableServerIsANetworkError() throws Exception {
		server.stop();
		// Port 0 gets a free port that is closed again at once, so the proxy points at a port
		// where nothing listens.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", Integer.toString(closed.getLocalPort()));
		}
		interstitial(101).loadAction();
		await("failed NETWORK_ERROR");
	}

	@Test
	public void aSecondLoadWhileOneIsLoadingIsRefused() throws Exception {
		action(102, "<response><action type=\"ad\"><param key=\"nwid\">nw-77</param></action></response>");
		IMLTVPInterstitial interstitial = interstitial(102);
		interstitial.loadAction();
		// The second call fails at once while the first is still loading, so its failure is heard
		// before "loaded".
		interstitial.loadAction();
		await("failed ACTION_DOWNLOAD_IN_PROGRESS", "loaded");
	}

	@Test
	public void aBannerShowsItsAdAndRefreshesUntilTurnedOff() throws Exception {
		// A 320 by 48 slot, which the assertion below expects to become ad unit 9.
		action(105, "<response><action type=\"ad\"><slot w=\"320\" h=\"48\"/><param key=\"nwid\">nw-88</param></action></response>");
		IMLTVPBanner banner = banner(105);
		banner.loadAction();
		await("loaded");
		assertEquals(9, ((IMAdView) banner.getChildAt(0)).getAdUnit());
		// An interval of 19 is refused with an exception.
		assertThrows(IllegalArgumentException.class, () -> banner.setRefreshInterval(19));

		// Sixty-one seconds of main-looper time give a second load under the default refresh.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		await("loaded", "loaded");
		banner.setRefreshInterval(IMLTVPBanner.REFRESH_OFF);
		// Message 500 is the scheduled refresh, and REFRESH_OFF removes it.
		assertFalse(banner.mHandler.hasMessages(500));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		// The sleep and idle give any stray load the time to arrive before the check that no third
		// "loaded" came.
		Thread.sleep(300);
		idleMain();
		assertEquals(Arrays.asList("loaded", "loaded"), heard);
	}

	@Test
	public void aBannersRefreshStopsWhileItIsDetached() throws Exception {
		IMLTVPBanner banner = banner(105);
		activity.addContentView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Attaching schedules the refresh message without any loadAction call; detaching removes
		// it and attaching again restores it.
		assertTrue(banner.mHandler.hasMessages(500));
		((ViewGroup) banner.getParent()).removeView(banner);
		assertFalse(banner.mHandler.hasMessages(500));
		activity.addContentView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		assertTrue(banner.mHandler.hasMessages(500));
	}

	@Test
	public void anActionTheyCannotShowFailsAndTheNextLoadRuns() throws Exception {
		// A "vg" action with no content fails. A reload after a failure runs again and is not
		// refused as in progress, and a banner on the same slot fails the same way.
		action(107, "<response><action type=\"vg\"></action></response>");
		IMLTVPInterstitial interstitial = interstitial(107);
		interstitial.loadAction();
		await("failed INTERNAL_ERROR");
		interstitial.loadAction();
		await("failed INTERNAL_ERROR", "failed INTERNAL_ERROR");
		IMLTVPBanner banner = banner(107);
		banner.loadAction();
		await("failed INTERNAL_ERROR", "failed INTERNAL_ERROR", "failed INTERNAL_ERROR");
		banner.loadAction();
		await("failed INTERNAL_ERROR", "failed INTERNAL_ERROR", "failed INTERNAL_ERROR", "failed INTERNAL_ERROR");
	}
}
