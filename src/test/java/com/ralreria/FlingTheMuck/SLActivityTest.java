/*
 * Robolectric tests of SLActivity, the plug-in the Unity scripts call. Before each test the
 * activity is launched, every callback type is routed to the "Scripts" object, and ScoreLoop is
 * initialised. Each test then calls a static plug-in method and runs the main looper with idleMain
 * before reading results. Results are the strings the plug-in sent to the matching callback, read
 * back from the log through UnityMessages.to.
 */
package com.ralreria.FlingTheMuck;

import static com.ralreria.FlingTheMuck.UnityMessages.idleMain;
import static com.ralreria.FlingTheMuck.UnityMessages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.ralreria.FlingTheMuck.SLActivity.CallBackType;
import com.scoreloop.client.android.core.model.Client;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SLActivityTest {
	/**
	 * The launched activity, which is also UnityPlayer.currentActivity, as the first test checks.
	 */
	private SLActivity activity;

	@Before
	public void launchAndInit() {
		// Robolectric's setup() takes the activity through create, start and resume, as a real
		// launch would.
		activity = Robolectric.buildActivity(SLActivity.class).setup().get();
		// Routes each callback type's id to Scripts.On<Name>, so SubmitScoreSuccess answers arrive
		// under "Scripts.OnSubmitScoreSuccess: ".
		for (CallBackType type : CallBackType.values()) {
			SLActivity.SetCallBack(type.value, "Scripts", "On" + type.name());
		}
		SLActivity.initScoreLoop(UnityPlayer.currentActivity);
		// Lets the initialisation finish on the main looper before any test calls the plug-in.
		idleMain();
	}

	/**
	 * Every payload sent to Scripts.On<type>, in order; the list is empty when nothing arrived.
	 */
	private static List<String> received(CallBackType type) {
		return UnityMessages.to("Scripts", "On" + type.name());
	}

	private static String last(CallBackType type) {
		List<String> messages = received(type);
		// Null when no message arrived.
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	/** Calls the plug-in from another thread, as the Unity scripts do, while the main looper runs. */
	private static <T> T fromScriptThread(Callable<T> call) throws Exception {
		// The call runs on its own thread while waitFor keeps running the main looper every 20 ms,
		// failing after 10 s. get() returns the call's value or rethrows its exception wrapped in
		// ExecutionException.
		FutureTask<T> answer = new FutureTask<T>(call);
		new Thread(answer).start();
		waitFor(answer::isDone, "the plug-in's answer");
		return answer.get();
	}

	@Test
	public void launchesAsTheAppsLauncherWithItsManifest() throws Exception {
		// Launching the activity set it as Unity's current activity.
		assertSame(activity, UnityPlayer.currentActivity);
		// Limiting the intent to the app's package means only this app's launcher can resolve.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.ralreria.FlingTheMuck");
		ResolveInfo resolved = activity.getPackageManager().resolveActivity(launcher, 0);
		assertEquals(SLActivity.class.getName(), resolved.activityInfo.name);
		PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
		assertEquals("1.0", info.versionName);
		assertEquals("Fling The Muck", activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
	}

	@Test
	public void initScoreLoopCreatesTheClientOnceWithSixteenModes() {
		Client first = SLActivity.client;
		// A second initialisation must keep the first client.
		SLActivity.initScoreLoop(UnityPlayer.currentActivity);
		idleMain();
		assertSame(first, SLActivity.client);
		// Mode 15 is the highest that succeeds; the next test shows 16 and -1 failing.
		SLActivity.submitHighScore(10, 1, 15);
		idleMain();
		assertEquals("Success", last(CallBackType.SubmitScoreSuccess));
	}

	@Test
	public void submitHighScoreOutsideTheGameModesFails() {
		SLActivity.submitHighScore(10, 1, 16);
		idleMain();
		SLActivity.submitHighScore(10, 1, -1);
		idleMain();
		assertTrue(received(CallBackType.SubmitScoreSuccess).isEmpty());
		assertEquals(2, received(CallBackType.SubmitScoreFailure).size());
		// The failure text starts with the exception's toString: its class name, then "mode -1".
		assertTrue(last(CallBackType.SubmitScoreFailure).startsWith("java.lang.IllegalArgumentException: mode -1"));
	}

	@Test
	public void loadHighScoresRanksTheModesScoresBestFirst() {
		// Scores submitted after this are listed under the login Ann.
		SLActivity.setLogin("Ann");
		idleMain();
		SLActivity.submitHighScore(800, 1, 4);
		SLActivity.submitHighScore(1200, 2, 4);
		// This score is in mode 5, so it must not appear in the mode 4 lists below.
		SLActivity.submitHighScore(5000, 2, 5);
		idleMain();
		SLActivity.loadHighScores(10, 1, 4);
		idleMain();
		// Each entry is rank, "delim", login, "delim" and score, closed by "|". The 1200 ranks
		// above the 800.
		assertEquals("1delimAnndelim1200|2delimAnndelim800|", last(CallBackType.GetHighScoresSuccess));
		// Asking for one entry from rank 2 gives only the 800.
		SLActivity.loadHighScores(1, 2, 4);
		idleMain();
		assertEquals("2delimAnndelim800|", last(CallBackType.GetHighScoresSuccess));
		// A start of 0 behaves like rank 1 and gives the 1200.
		SLActivity.loadHighScores(1, 0, 4);
		idleMain();
		assertEquals("1delimAnndelim1200|", last(CallBackType.GetHighScoresSuccess));
	}

	@Test
	public void loadAchievementsListsEveryAward() {
		SLActivity.loadAchievements();
		idleMain();
		// split takes a regex, so "|" is escaped.
		String[] entries = last(CallBackType.GetAchievementsSuccess).split("\\|");
		assertEquals(3, entries.length);
		// An entry holds title, description, an unlocked flag (0 here), the locked image and the
		// unlocked image, joined by "delim".
		assertEquals("First FlingdelimFling the muck for the first timedelim0delimfirst_fling_locked.pngdelimfirst_fling.png",
				entries[0]);
	}

	@Test
	public void unlockAchievementOnceThenRefusesItAgain() {
		SLActivity.unlockAchievement("Swamp_Master");
		idleMain();
		assertEquals("swamp masterdelim clear every swamp level", last(CallBackType.AchievementEarnedSuccess));
		SLActivity.unlockAchievement("Swamp_Master");
		idleMain();
		// A second unlock fails with the id, 0 and a reason, joined by "|".
		assertEquals("Swamp_Master|0|Achievement Already Unlocked", last(CallBackType.AchievementEarnedFailure));
		SLActivity.loadAchievements();
		idleMain();
		// The award's flag is now 1.
		assertTrue(last(CallBackType.GetAchievementsSuccess).contains("Swamp Masterdelim" + "Clear every swamp leveldelim1delim"));
		SLActivity.unlockAchievement("no_such_award");
		idleMain();
		// The unknown id produced neither a success nor a failure, so each count stays at 1.
		assertEquals(1, received(CallBackType.AchievementEarnedSuccess).size());
		assertEquals(1, received(CallBackType.AchievementEarnedFailure).size());
	}

	@Test
	public void acceptingTheTermsReportsAcceptedAndSetsTheStatus() throws Exception {
		SLActivity.scoreloopToS();
		// The idle lets the dialog show, so getLatestAlertDialog can find it.
		idleMain();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleMain();
		assertEquals("Accepted", last(CallBackType.AcceptTos));
		// getToSStatus is read from a script thread here, as the scripts read it.
		assertTrue(fromScriptThread(SLActivity::getToSStatus));
	}

	@Test
	public void decliningTheTermsReportsDeclinedAndLeavesThemUnaccepted() {
		SLActivity.scoreloopToS();
		idleMain();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idleMain();
		assertEquals("Declined", last(CallBackType.DeclineToS));
		assertFalse(SLActivity.getToSStatus());
	}

	@Test
	public void setLoginSubmitsTheNewLoginAndGetUserDataReturnsIt() throws Exception {
		SLActivity.setLogin("Bea");
		idleMain();
		assertEquals("Bea", last(CallBackType.SetLoginSuccess));
		assertEquals("Bea", fromScriptThread(SLActivity::getUserData));
	}

	@Test
	public void anEmptyLoginIsRefused() {
		SLActivity.setLogin("");
		idleMain();
		assertTrue(received(CallBackType.SetLoginSuccess).isEmpty());
		// An empty login gets this failure text and no success.
		assertEquals("login cannot be empty null", last(CallBackType.SetLoginFailure));
	}
}
