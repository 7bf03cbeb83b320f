/*
 * Stand-in for the ad tracking service (com.inmobi.adtracker.androidsdk), which can't be had:
 * it keeps the app id and records the app-download goal once.
 */
package com.inmobi.adtracker.androidsdk;

import android.content.Context;
import android.util.Log;

public class IMAdTracker {
	private static final IMAdTracker instance = new IMAdTracker();
	private String appId;
	private boolean downloadGoalReported;

	public static IMAdTracker getInstance() {
		return instance;
	}

	public synchronized void init(Context context, String appId) {
		this.appId = appId;
	}

	public synchronized void reportAppDownloadGoal() {
		if (!downloadGoalReported) {
			downloadGoalReported = true;
			Log.i("IMAdTracker", "app download goal recorded for " + appId);
		}
	}
}
