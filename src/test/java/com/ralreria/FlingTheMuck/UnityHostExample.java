/*
 * Runs the game's plug-in calls end to end, as the Unity scripts would, and prints what Unity
 * received. It starts a stub events server as a proxy and launches SLActivity. It then plays
 * leaderboard calls, a licence check and in-app events, running the main looper after each step.
 * At the end it prints every UnitySendMessage log line.
 */
package com.ralreria.FlingTheMuck;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.beltetor.sdk.unity.GetJarManager;
import com.beltetor.sdk.unity.Licensing;
import com.inmobi.ltvp.db.IMAppDatabaseManager;
import com.inmobi.ltvp.events.IMLTVPEvents;
import com.inmobi.ltvp.net.NetworkManager;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.LtvpServer;

/**
 * The start: Robolectric launches SLActivity as Android would, then this plays the game's Unity
 * scripts and prints every message they receive. Run with: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void playTheUnityScripts() throws Exception {
		LtvpServer server = new LtvpServer("timeinterval=1", null);
		// As the proxy, the server receives the event posts counted in server.eventPosts; finally
		// stops it even when a step throws.
		server.useAsProxy();
		try {
			Activity launched = Robolectric.buildActivity(SLActivity.class).setup().get();
			// Gives the device a fixed ANDROID_ID before the calls below.
			Settings.Secure.putString(launched.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1c0ffee0d15ea5");

			// Leaderboards and login
			for (SLActivity.CallBackType type : SLActivity.CallBackType.values()) {
				SLActivity.SetCallBack(type.value, "ScoreBoard", "On" + type.name());
			}
			SLActivity.initScoreLoop(UnityPlayer.currentActivity);
			SLActivity.setLogin("Ann");
			// Running the looper delivers the login before the score is submitted, so the 1200 in
			// mode 0 is listed under Ann.
			idle();
			SLActivity.submitHighScore(1200, 1, 0);
			idle();
			SLActivity.loadHighScores(10, 1, 0);
			idle();

			// Store and licences
			String contextId = GetJarManager.createContext("app-token");
			// The answer goes to Store.OnLicensed.
			new Licensing(contextId).isUnmanagedProductLicensed("muck-shovel", "Store", "OnLicensed");
			idle();

			// In-app events, sent to the events server once the network is there
			IMLTVPEvents events = IMLTVPEvents.getInstance(UnityPlayer.currentActivity);
			events.startSession("app-1", Collections.singletonMap("player", "ann"));
			events.trackCustomEvent("fling", null);
			// Both waits below share this 10 s deadline, and neither fails the test when it runs
			// out.
			long end = System.currentTimeMillis() + 10000;
			// Polls until the network handler exists and the database holds at least two events
			// (the session start and "fling").
			while ((NetworkManager.mHandler == null || IMAppDatabaseManager.getInstance().getEvents().size() < 2)
					&& System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			launched.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			idle();
			while (server.eventPosts.isEmpty() && System.currentTimeMillis() < end) {
				// Each round moves Robolectric's clock one second and sleeps 100 ms, until the
				// server records a post.
				ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
				Thread.sleep(100);
			}

			for (ShadowLog.LogItem message : ShadowLog.getLogsForTag("UnitySendMessage")) {
				System.out.println("Unity received " + message.msg);
			}
		} finally {
			server.stop();
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
