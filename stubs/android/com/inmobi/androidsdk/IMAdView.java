/*
 * Stand-in for the ad SDK's banner view (see IMAdRequest): a placeholder ad, one solid shape with
 * the word "Ad". A request with a network id completes, one without fails, after the call returns.
 */
package com.inmobi.androidsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class IMAdView extends TextView {
	private final int adUnit;
	private final String networkId;
	private IMAdListener listener;
	private int refreshInterval;

	public IMAdView(Activity activity, int adUnit, String networkId) {
		super(activity);
		this.adUnit = adUnit;
		this.networkId = networkId;
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.rgb(255, 200, 40));
	}

	public int getAdUnit() {
		return adUnit;
	}

	public void setIMAdListener(IMAdListener listener) {
		this.listener = listener;
	}

	public void setRefreshInterval(int refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	public void loadNewAd(IMAdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener == null) {
				return;
			}
			if (networkId == null || networkId.isEmpty()) {
				listener.onAdRequestFailed(this, IMAdRequest.ErrorCode.INVALID_REQUEST);
			} else {
				listener.onAdRequestCompleted(this);
			}
		});
	}
}
