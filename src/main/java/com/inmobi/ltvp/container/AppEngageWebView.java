/*
 * Bridges accept and reject calls from an IMWebView subclass to an Android Message supplied by the
 * caller. Each call parses its extras as JSON, wraps them in an IMLTVPActionResponse with the
 * action type and an accept/reject flag, and sends the first such response to the message's
 * target. Both setActionPrivate and requestOnUserCallback must run first, since delivery is
 * skipped while either is null, and sendGoalPing also reads the stored action.
 */
package com.inmobi.ltvp.container;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.inmobi.androidsdk.ai.container.IMWebView;
import com.inmobi.ltvp.actions.IMLTVPActionResponse;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class AppEngageWebView extends IMWebView {

	private Message userCallback;
	private IMAppEngageActionPrivate actionPrivate;
	private AtomicBoolean responseSent = new AtomicBoolean(false);
	private static final long serialVersionUID = 4919244371898725209L;

	public AppEngageWebView(Context context, IMWebViewListener listener,
			boolean isInterstitialAd, boolean isAnimated) {
		super(context, listener, isInterstitialAd, isAnimated);
	}

	@Override
	public void acceptAction(String extras) {
		Log.d("InMobiLTVPSDK_1.1.0", extras);
		deliverResponse(extras, true);
	}

	@Override
	public void rejectAction(String extras) {
		Log.d("InMobiLTVPSDK_1.1.0", extras);
		deliverResponse(extras, false);
	}
	
	private void deliverResponse(String extras, boolean acceptorReject) {
		try {
			// Parsing comes before the one-shot flag is set, so extras that are not valid JSON
			// throw into the catch without using up the single delivery.
			JSONObject extrasObj = new JSONObject(extras);
			if (actionPrivate != null && userCallback != null) {
				// only the first accept or reject is delivered
				if (!responseSent.get()) {
					responseSent.set(true);
				} else {
					return;
				}
				IMLTVPActionResponse actionResponse = new IMLTVPActionResponse(
						actionPrivate.getActionType());
				actionResponse.setJson(extrasObj);
				actionResponse.setAcceptorReject(acceptorReject);
				// The response rides in the Message's obj field, and sendToTarget hands it to the
				// Handler the caller built the Message with.
				userCallback.obj = actionResponse;
				userCallback.sendToTarget();
			}
		} catch (Exception exception) {
		}
	}
	
	public void setActionPrivate(IMAppEngageActionPrivate actionPrivate) {
		this.actionPrivate = actionPrivate;
	}

	public void requestOnUserCallback(Message message) {
		this.userCallback = message;
	}

	public void sendGoalPing(boolean reached) {
		// ping the goal success or goal failure url
		if (reached && actionPrivate != null) {
			sendasyncPing(actionPrivate.getGsUrl());
		} else if (actionPrivate != null) {
			sendasyncPing(actionPrivate.getGfUrl());
		}
	}
}
