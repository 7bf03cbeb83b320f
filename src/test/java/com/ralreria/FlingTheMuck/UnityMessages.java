package com.ralreria.FlingTheMuck;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;

/** Reads what the Unity scripts received, and waits for answers that come later. */
public final class UnityMessages {
	/**
	 * Only static helpers; no instances.
	 */
	private UnityMessages() {
	}

	/** The messages sent to gameObject.method, in order. */
	public static List<String> to(String gameObject, String method) {
		// The trailing ": " keeps a method whose name begins with another's from being mixed in.
		String prefix = gameObject + "." + method + ": ";
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
			if (item.msg.startsWith(prefix)) {
				messages.add(item.msg.substring(prefix.length()));
			}
		}
		return messages;
	}

	public static void idleMain() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling before the check lets an answer queued on the main thread count this round.
			// The deadline is checked only after the condition, so the last idle still gets its
			// chance.
			idleMain();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			// Gives the other thread time to work before the looper is idled again.
			Thread.sleep(20);
		}
	}
}
