/*
 * Stand-in for the ad SDK's device helpers (com.inmobi.commons.internal), read from the device
 * itself.
 */
package com.inmobi.commons.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.Display;
import android.view.Surface;
import android.webkit.WebSettings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class InternalSDKUtil {
	private static final AtomicInteger baseUrlCounter = new AtomicInteger();

	public static int incrementBaseUrl() {
		return baseUrlCounter.incrementAndGet();
	}

	public static String getUserAgent(Context context) {
		return WebSettings.getDefaultUserAgent(context);
	}

	/** The ids that are given, as a JSON object under their names, or null when none is given. */
	public static String getUIDMap(String odin1, String sha1AndroidId, String udid, String md5AndroidId,
			int version, String key) {
		try {
			JSONObject map = new JSONObject();
			map.putOpt("O1", odin1);
			map.putOpt("SID", sha1AndroidId);
			map.putOpt("UDID", udid);
			map.putOpt("MID", md5AndroidId);
			if (map.length() == 0) {
				return null;
			}
			map.put("ver", version);
			map.put("key", key);
			return map.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static int getDisplayRotation(Display display) {
		return display.getRotation();
	}

	/** A tablet's natural orientation is landscape: wider than high at rotation 0 or 180. */
	public static boolean getWhetherTablet(int rotation, int width, int height) {
		boolean natural = rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
		return natural ? width > height : height > width;
	}

	/** "wifi" or "carrier" for the active network, null when there is none or it is another kind. */
	public static String getConnectivityType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return null;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? "carrier" : null;
	}

	/** The SHA-1 hex of the id, null for no id. */
	public static String getODIN1(String id) {
		if (id == null) {
			return null;
		}
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(id.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
