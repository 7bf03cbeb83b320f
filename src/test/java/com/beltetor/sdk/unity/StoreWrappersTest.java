/*
 * Robolectric tests of the Unity-facing store wrappers. Each call names a receiving object and
 * method, and the test reads what arrived for that pair through UnityMessages.to, usually after
 * idleMain has run the main looper. The tests cover context creation, interop round-trips, the
 * page, licensing, localization and user auth, including what each wrapper sends back on bad
 * input. Every test launches SLActivity and makes a fresh context first. The paid-answer switch is
 * static, so it is reset after each test.
 */
package com.beltetor.sdk.unity;

import static com.ralreria.FlingTheMuck.UnityMessages.idleMain;
import static com.ralreria.FlingTheMuck.UnityMessages.to;
import static com.ralreria.FlingTheMuck.UnityMessages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.beltetor.sdk.utilities.Constants;
import com.ralreria.FlingTheMuck.SLActivity;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StoreWrappersTest {
	/**
	 * Made in launch from the token alone; most tests build their wrappers on it.
	 */
	private String contextId;

	@Before
	public void launch() {
		Robolectric.buildActivity(SLActivity.class).setup();
		contextId = GetJarManager.createContext("app-token");
	}

	@After
	public void answerUnpaidAgain() {
		// The switch is static, and one test turns it on, so it goes back to the unpaid answer
		// before the next test.
		com.beltetor.sdk.GetJarPage.answerPaidForTesting(false);
	}

	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Constants.TAG)) {
			// Joins the message with the throwable's message so text can be matched in either. For
			// example, a "showPage() failed" entry can carry its reason in the exception.
			if ((item.msg + (item.throwable == null ? "" : item.throwable.getMessage())).contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void createContextGivesUniqueIdsAndNullForAnEmptyTokenOrKey() {
		String withKey = GetJarManager.createContext("app-token", "secret-key");
		assertNotNull(contextId);
		assertNotNull(withKey);
		assertNotEquals(contextId, withKey);
		// An empty token, an empty key and a null token each give null instead of an id.
		assertNull(GetJarManager.createContext(""));
		assertNull(GetJarManager.createContext("app-token", ""));
		assertNull(GetJarManager.createContext(null, "secret-key"));
	}

	@Test
	public void unityInteropCallbackTestSendsInlineThenFromItsThread() throws Exception {
		GetJarManager.unityInteropCallbackTest("Store", "OnInterop");
		// The first message is already there when the call returns, so no wait is needed; the
		// second comes from another thread, so waitFor polls until the list holds two.
		assertEquals(Collections.singletonList("Data from an in-line GetJarSDKUnityWrapper callback"), to("Store", "OnInterop"));
		waitFor(() -> to("Store", "OnInterop").size() == 2, "the async message");
		assertEquals("Data from an async GetJarSDKUnityWrapper callback", to("Store", "OnInterop").get(1));
	}

	@Test
	public void unityInteropUITestAnswerReachesTheContextsReceiver() {
		GetJarManager.unityInteropUITest();
		// The answer is posted to the main looper; idleMain runs it so the receiver's log entry
		// exists before the check.
		idleMain();
		assertTrue(logged("unityInteropUITest() onReceiveResult() callback from the GetJar SDK received "
				+ "[com.beltetor.sdk.response.DeviceUnsupportedResponse]"));
	}

	@Test
	public void showPageAnswersUnpaidWithThisDevicesMetadata() throws Exception {
		GetJarPage page = new GetJarPage(contextId);
		page.setConsumableProduct("muck-shovel", "Muck Shovel", "Flings further", 25);
		page.setGoogleInAppBillingKey("billing-key");
		// Under Robolectric the device is answered as unsupported, per the assertion below; the
		// answer is JSON.
		page.showPage("Store", "OnPage");
		idleMain();
		JSONObject answer = new JSONObject(to("Store", "OnPage").get(0));
		assertEquals("com.beltetor.sdk.response.DeviceUnsupportedResponse", answer.getString("responseType"));
		// The metadata echoes Build.MODEL of the device the test runs on.
		assertEquals(Build.MODEL, answer.getJSONObject("deviceMetadata").getString("model"));
	}

	@Test
	public void showPageAnswersThePurchaseWhenATestMakesTheStorePaid() throws Exception {
		// With the switch on, the same kind of call answers with a purchase that echoes the
		// product's id, amount and name and has a non-empty transaction id.
		com.beltetor.sdk.GetJarPage.answerPaidForTesting(true);
		GetJarPage page = new GetJarPage(contextId);
		page.setLicensableProduct("swamp-pass", "Swamp Pass", "Every swamp", 300, "DEVICE");
		page.showPage("Store", "OnPage");
		idleMain();
		JSONObject answer = new JSONObject(to("Store", "OnPage").get(0));
		assertEquals("com.beltetor.sdk.response.PurchaseResponse", answer.getString("responseType"));
		assertEquals("swamp-pass", answer.getString("productId"));
		assertEquals(300, answer.getLong("amount"));
		assertEquals("Swamp Pass", answer.getString("productName"));
		assertNotEquals("", answer.getString("transactionId"));
	}

	@Test
	public void refusedProductsLeaveThePageWithNothingToShow() {
		GetJarPage page = new GetJarPage(contextId);
		// Four refusals: lowercase "user" is not one of the listed uppercase scopes, -1 is below
		// zero, and the last two have an empty id and an empty name. None is left, so showPage
		// fails and sends nothing.
		page.setLicensableProduct("swamp-pass", "Swamp Pass", "Every swamp", 300, "user");
		page.setConsumableProduct("muck-shovel", "Muck Shovel", "", -1);
		page.setConsumableProduct("", "Muck Shovel", "", 1);
		page.setConsumableProduct("muck-shovel", "", "", 1);
		page.showPage("Store", "OnPage");
		idleMain();
		assertTrue(logged("'licenseScopeStr' must be one of 'USER', 'PLATFORM', or 'DEVICE'"));
		assertTrue(logged("product 'muck-shovel' needs an amount greater than or equal to zero"));
		assertTrue(logged("Unity.GetJarPage: showPage() failed"));
		assertTrue(to("Store", "OnPage").isEmpty());
	}

	@Test
	public void licensingAlwaysRefuses() {
		Licensing licensing = new Licensing(contextId);
		licensing.isUnmanagedProductLicensed("swamp-pass", "Store", "OnLicensed");
		licensing.acquireUnmanagedProductLicense("swamp-pass", "USER", "Store", "OnAcquired");
		licensing.getUnmanagedProductLicenses(new String[] { "swamp-pass" }, "Store", "OnLicenses");
		// Nothing has arrived before idleMain, so the answers are posted to the main thread and
		// not sent inline.
		assertTrue(to("Store", "OnLicensed").isEmpty());
		idleMain();
		assertEquals(Collections.singletonList("false"), to("Store", "OnLicensed"));
		assertEquals(Collections.singletonList(""), to("Store", "OnAcquired"));
		// A refusal has a shape for each call: "false" for the check, "" for the acquire and an
		// empty JSON array for the list.
		assertEquals(Collections.singletonList("[]"), to("Store", "OnLicenses"));
	}

	@Test
	public void licensingAnswersEmptyForBadArgumentsOrAnUnknownContext() {
		Licensing licensing = new Licensing(contextId);
		licensing.isUnmanagedProductLicensed("", "Store", "OnLicensed");
		licensing.acquireUnmanagedProductLicense("swamp-pass", "user", "Store", "OnAcquired");
		licensing.getUnmanagedProductLicenses(new String[0], "Store", "OnLicenses");
		new Licensing("no-such-context").isUnmanagedProductLicensed("swamp-pass", "Store", "OnLicensed");
		idleMain();
		// The empty product id and the unknown context each send "", which makes two entries.
		assertEquals(Arrays.asList("", ""), to("Store", "OnLicensed"));
		assertEquals(Collections.singletonList(""), to("Store", "OnAcquired"));
		// An empty id array counts as a bad argument, so the answer is "" and not "[]".
		assertEquals(Collections.singletonList(""), to("Store", "OnLicenses"));
	}

	@Test
	public void recommendedPricesFollowTheInputInOrder() throws Exception {
		// The first entry has only a discount limit and the second only a markup; each answer
		// keeps its base price as the recommendation and echoes the limit given, in input order.
		new Localization(contextId).getRecommendedPrices(
				"[{\"basePrice\":100,\"maxDiscount\":0.25},{\"basePrice\":40,\"maxMarkup\":0.5}]", "Store", "OnPrices");
		idleMain();
		JSONArray prices = new JSONArray(to("Store", "OnPrices").get(0));
		assertEquals(2, prices.length());
		assertEquals(100, prices.getJSONObject(0).getInt("recommendedPrice"));
		assertEquals(0.25, prices.getJSONObject(0).getDouble("maxDiscount"), 1e-6);
		assertEquals(40, prices.getJSONObject(1).getInt("recommendedPrice"));
		assertEquals(0.5, prices.getJSONObject(1).getDouble("maxMarkup"), 1e-6);
	}

	@Test
	public void malformedPricingAnswersEmpty() {
		// The array is not closed, so parsing fails and the answer is "".
		new Localization(contextId).getRecommendedPrices("[{\"maxDiscount\":0.25}", "Store", "OnPrices");
		idleMain();
		assertEquals(Collections.singletonList(""), to("Store", "OnPrices"));
	}

	@Test
	public void ensureUserAnswersOnceAndThenTakesANewCall() {
		UserAuth auth = new UserAuth(contextId);
		auth.ensureUser("Fling", "Store", "OnUser");
		// A second call while the first is pending gives no second answer; once idleMain has
		// delivered the first, a new call answers again.
		auth.ensureUser("Fling", "Store", "OnUser");
		idleMain();
		assertEquals(Collections.singletonList("{}"), to("Store", "OnUser"));
		auth.ensureUser("Fling", "Store", "OnUser");
		idleMain();
		assertEquals(Arrays.asList("{}", "{}"), to("Store", "OnUser"));
	}
}
