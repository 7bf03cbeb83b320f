/*
 * Stand-in for the ad SDK's interstitial (see IMAdRequest): the placeholder ad, shown full-screen
 * in a plain dialog. A request with a network id loads, one without fails, after the call returns.
 */
package com.inmobi.androidsdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

public class IMAdInterstitial {
	private final Activity activity;
	private final String networkId;
	private IMAdInterstitialListener listener;
	private boolean loaded;

	public IMAdInterstitial(Activity activity, String networkId) {
		this.activity = activity;
		this.networkId = networkId;
	}

	public void setIMAdInterstitialListener(IMAdInterstitialListener listener) {
		this.listener = listener;
	}

	public void loadNewAd(IMAdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			loaded = networkId != null && !networkId.isEmpty();
			if (listener == null) {
				return;
			}
			if (loaded) {
				listener.onAdRequestLoaded(this);
			} else {
				listener.onAdRequestFailed(this, IMAdRequest.ErrorCode.INVALID_REQUEST);
			}
		});
	}

	/** Shows the loaded ad full-screen; closing it dismisses the ad screen. */
	public void show() {
		if (!loaded) {
			throw new IllegalStateException("no ad is loaded");
		}
		Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(new IMAdView(activity, 0, networkId));
		dialog.setOnDismissListener(d -> {
			if (listener != null) {
				listener.onDismissAdScreen(this);
			}
		});
		dialog.show();
		if (listener != null) {
			listener.onShowAdScreen(this);
		}
	}
}
