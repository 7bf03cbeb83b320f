/* Stand-in for the ad SDK's logger (com.inmobi.commons.internal): writes to android.util.Log. */
package com.inmobi.commons.internal;

import android.util.Log;

public class IMLog {
	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}

	public static void debug(String tag, String message, Throwable throwable) {
		Log.d(tag, message, throwable);
	}
}
