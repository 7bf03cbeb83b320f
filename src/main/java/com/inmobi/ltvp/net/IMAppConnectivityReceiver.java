/*
 * Turns the system connectivity broadcast into calls on one listener: onNetworkAvailable when the
 * active network is connected, otherwise onNetworkUnavailable. Registration happens in the
 * constructor, so building the object starts the callbacks.
 */
package com.inmobi.ltvp.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Listens for the system's connectivity broadcast and tells its listener when the network comes
 * or goes.
 */
public class IMAppConnectivityReceiver extends BroadcastReceiver {

	public interface OnNetworkAvailableListener {
		void onNetworkAvailable();

		void onNetworkUnavailable();
	}

	private final Context context;
	private final OnNetworkAvailableListener listener;

	public IMAppConnectivityReceiver(Context context, OnNetworkAvailableListener listener) {
		this.context = context;
		this.listener = listener;
		context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public boolean isConnected() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and the lack of an active network both count as
		// disconnected.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent's extras are not read; the live state is checked at each delivery instead.
		if (isConnected()) {
			listener.onNetworkAvailable();
		} else {
			listener.onNetworkUnavailable();
		}
	}
}
