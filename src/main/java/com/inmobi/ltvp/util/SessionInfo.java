package com.inmobi.ltvp.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The open session and the app id, kept in SharedPreferences so they last across app starts.
 * Times are epoch seconds as a String.
 */
public class SessionInfo {
	private static final String PREFERENCES = "InMobiLTVPSession";
	private static final String KEY_APP_ID = "app_id";
	private static final String KEY_SESSION_ID = "session_id";
	private static final String KEY_SESSION_TIME = "session_time";

	/**
	 * Private mode: only this app reads the file.
	 */
	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Null when no session is open.
	 */
	public static String getSessionId(Context context) {
		return preferences(context).getString(KEY_SESSION_ID, null);
	}

	public static String getSessionTime(Context context) {
		return preferences(context).getString(KEY_SESSION_TIME, null);
	}

	public static String getAppId(Context context) {
		return preferences(context).getString(KEY_APP_ID, null);
	}

	public static void storeAppId(Context context, String appId) {
		// commit() writes before returning. Its success result is ignored.
		preferences(context).edit().putString(KEY_APP_ID, appId).commit();
	}

	/** Opens a new session: a new id and its start time. */
	public static void storeSessionId(Context context) {
		// Replaces any open session. Time is in epoch seconds, e.g. 1797000000.
		preferences(context).edit()
				.putString(KEY_SESSION_ID, UUID.randomUUID().toString())
				.putString(KEY_SESSION_TIME, Long.toString(System.currentTimeMillis() / 1000))
				.commit();
	}

	public static void removeSessionId(Context context) {
		// Id and time are removed together, so one is never kept without the other.
		preferences(context).edit().remove(KEY_SESSION_ID).remove(KEY_SESSION_TIME).commit();
	}
}
