/*
 * Stand-in for the ad SDK's web view (see com.inmobi.androidsdk.IMAdRequest). The page's script
 * calls acceptAction / rejectAction through the "imai" JavaScript interface; the page-finished
 * Message goes when the page has loaded; changeContentAreaForInterstitials(true) shows the view
 * full-screen in a plain dialog, and closing that dialog sends the closed Message.
 */
package com.inmobi.androidsdk.ai.container;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.HttpURLConnection;
import java.net.URL;

public class IMWebView extends WebView {
	public interface IMWebViewListener {
	}

	private Message pageFinished;
	private Message interstitialShown;
	private Message interstitialClosed;
	private Dialog interstitial;

	public IMWebView(Context context, IMWebViewListener listener, boolean isInterstitialAd, boolean isAnimated) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void acceptAction(String extras) {
				IMWebView.this.acceptAction(extras);
			}

			@JavascriptInterface
			public void rejectAction(String extras) {
				IMWebView.this.rejectAction(extras);
			}
		}, "imai");
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				pageFinished = send(pageFinished);
			}
		});
	}

	public void acceptAction(String extras) {
	}

	public void rejectAction(String extras) {
	}

	public void requestOnPageFinishedCallback(Message message) {
		pageFinished = message;
	}

	public void requestOnInterstitialShown(Message message) {
		interstitialShown = message;
	}

	public void requestOnInterstitialClosed(Message message) {
		interstitialClosed = message;
	}

	public void changeContentAreaForInterstitials(boolean fullScreen) {
		if (fullScreen && interstitial == null) {
			interstitial = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			if (getParent() != null) {
				((ViewGroup) getParent()).removeView(this);
			}
			interstitial.setContentView(this);
			interstitial.setOnDismissListener(d -> {
				interstitial = null;
				interstitialClosed = send(interstitialClosed);
			});
			interstitial.show();
			interstitialShown = send(interstitialShown);
		} else if (!fullScreen && interstitial != null) {
			interstitial.dismiss();
		}
	}

	public void sendasyncPing(final String url) {
		new Thread(() -> {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setRequestMethod("GET");
				connection.getResponseCode();
			} catch (Exception e) {
				Log.d("IMWebView", "ping failed: " + url, e);
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}).start();
	}

	/** Sends a one-shot Message, if any; returns null so the caller forgets it. */
	private static Message send(Message message) {
		if (message != null) {
			message.sendToTarget();
		}
		return null;
	}
}
