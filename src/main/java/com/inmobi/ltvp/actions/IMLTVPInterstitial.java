/*
 * Drives one interstitial action from request to dismissal. loadAction asks the network layer for
 * an action, requestCallback hands it to loadActionContent on the UI thread, and that method
 * either loads an SDK interstitial ad, reports a custom data block, or renders HTML in an
 * AppEngageWebView. Events from the ad listener and the web view arrive as messages on mHandler,
 * which moves actionState through INIT, LOADING, READY, ACTIVE and AWAITING_ACTION and notifies
 * the listener through performCallbackNotification. isGivenCallback links an accepted user
 * callback to a later goal ping from registerPing, which returns the state to INIT.
 */
package com.inmobi.ltvp.actions;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitialListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.commons.internal.IMLog;
import com.inmobi.commons.internal.InternalSDKUtil;
import com.inmobi.ltvp.container.AppEngageWebView;
import com.inmobi.ltvp.container.IMAppEngageActionPrivate;
import com.inmobi.ltvp.net.IMAppEngageNetwork;
import com.inmobi.ltvp.net.IMNetworkCommon;
import com.inmobi.ltvp.util.IMAppUtils;
import com.inmobi.ltvp.util.IMPingQueue;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds one current action at a time; a new load is refused while one is loading, shown or
 * awaiting a goal ping.
 */
public class IMLTVPInterstitial {

	protected Activity mActivity;
	protected String mAppId;
	private long siteId;
	private Map<String, String> requestParams = new HashMap<String, String>();
	private boolean testMode = false;
	/**
	 * Starts at INIT; loadAction checks it to refuse overlapping loads, and showAction requires
	 * READY for non-ad actions.
	 */
	protected IMLTVPAction.IMActionState actionState = IMLTVPAction.IMActionState.INIT;
	private IMLTVPInterstitialListener listener;
	protected String baseUrlString = "http://www.localhost.com/" + Integer.toString(InternalSDKUtil.incrementBaseUrl()) + "/";
	private IMAdInterstitial adInterstitial;
	
	/**
	 * Maps an action type string to the publisher's callback; a user response whose type has no
	 * entry is dropped. The map is also passed along with the action request.
	 */
	private Map<String, IMLTVPCallback> callbacks = new HashMap<String, IMLTVPCallback>();

	/**
	 * Set when the user accepts through a callback; while set, a close leaves the action
	 * AWAITING_ACTION, further user responses are ignored and registerPing may send a goal ping.
	 * Cleared by message 405 and at each content load.
	 */
	protected AtomicBoolean isGivenCallback = new AtomicBoolean(false);
	/**
	 * Codes handled by mHandler, posted by the ad listener and by the web view on page finish,
	 * user response, show and close.
	 */
	protected static final int MSG_ACTION_CLOSED = 401;
	protected static final int MSG_ACTION_READY = 402;
	protected static final int MSG_ACTION_SHOW = 403;
	protected static final int MSG_ACTION_CALLBACK = 404;

	/**
	 * Event codes for performCallbackNotification, each mapped to one listener method.
	 */
	protected static final int LISTENER_EVENT_ACTION_LOADED = 100;
	protected static final int LISTENER_EVENT_ACTION_FAILED = 101;
	protected static final int LISTENER_EVENT_SHOW_ACTION_SCREEN = 102;
	protected static final int LISTENER_EVENT_DISMISS_ACTION_SCREEN = 103;
	protected static final int LISTENER_EVENT_CUSTOM_ACTION = 105;
	protected static final int LISTENER_EVENT_ACTION_LEAVE = 106;

	protected IMAppEngageActionPrivate newAction;
	protected AppEngageWebView maWebView;

	public IMLTVPInterstitial(Activity activity, String appId, long siteId) {
		if (activity == null)
			throw new NullPointerException("activity cannot be null");
		if (appId == null)
			throw new NullPointerException("appid cannot be null");
		mActivity = activity;
		mAppId = appId;
		this.siteId = siteId;
		// Sent with every ad request made by loadActionContent through setRequestParams.
		requestParams.put("tp", "c_imai");
		// The user agent goes into a static field, so each new instance overwrites it.
		IMAppUtils.WEBVIEW_USERAGENT = InternalSDKUtil.getUserAgent(mActivity
				.getApplicationContext());
	}

	/**
	 * loadAction :- This method can be used for retrieving actions for
	 * different campaigns available for this user. <br/>
	 * Actions are not retrieved from the server in case there already exist
	 * actions in ACTIVE or AWAITING_ACTION state or download is already is
	 * progress. In all these cases an appropriate error code is reported to
	 * the listener through onActionFailed.
	 */
	public void loadAction() {
		IMLog.debug("InMobiLTVPSDK_1.1.0", " ");
		Log.e("InMobiLTVPSDK_1.1.0", ">>>> Start loading Actions <<<<");
		// A load already running fails with ACTION_DOWNLOAD_IN_PROGRESS instead of starting a
		// second request.
		if (actionState == IMLTVPAction.IMActionState.LOADING) {

			Log.v("InMobiLTVPSDK_1.1.0", "Action download in progress");
			performCallbackNotification(LISTENER_EVENT_ACTION_FAILED, IMLTVPAction.IMErrorCode.ACTION_DOWNLOAD_IN_PROGRESS, null);
		} else if (actionState == IMLTVPAction.IMActionState.ACTIVE
				|| actionState == IMLTVPAction.IMActionState.AWAITING_ACTION) {
			Log.v("InMobiLTVPSDK_1.1.0",
					"Action is in either active or awaiting_action state");
			performCallbackNotification(LISTENER_EVENT_ACTION_FAILED, IMLTVPAction.IMErrorCode.INVALID_REQUEST, null);
		} else {
			// LOADING is set before the request so a second call while it runs is refused; the
			// result comes back through requestCallback.
			actionState = IMLTVPAction.IMActionState.LOADING;
			IMAppEngageNetwork network = new IMAppEngageNetwork(mActivity);
			network.requestAction(requestCallback, mAppId, Long.toString(siteId), callbacks);
		}
	}

	/**
	 * Status 0 means data is the action; any other status casts data to an error code for the
	 * listener and resets to INIT so a load can be retried.
	 */
	private IMNetworkCommon.HttpRequestCallback requestCallback = new IMNetworkCommon.HttpRequestCallback() {
		@Override
		public void notifyResult(int statusCode, final Object data) {
			IMLog.debug("InMobiLTVPSDK_1.1.0", ">>> Got HTTP REQUEST callback. Status: "
					+ statusCode + " ,data=" + data);
			if (statusCode == 0) {
				// Any exception on the UI thread, including a failed cast of data, resets to INIT
				// and reports INTERNAL_ERROR.
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							newAction = (IMAppEngageActionPrivate) data;
							// The web view is reused across loads and created again only after a
							// close, custom action or goal ping has cleared it.
							if (maWebView == null)
								maWebView = new AppEngageWebView(mActivity,
										null, true, false);
							loadActionContent(newAction);

						} catch (Exception e) {
							IMLog.debug("InMobiLTVPSDK_1.1.0",
									"Error retrieving action");
							actionState = IMLTVPAction.IMActionState.INIT;
							performCallbackNotification(LISTENER_EVENT_ACTION_FAILED, IMLTVPAction.IMErrorCode.INTERNAL_ERROR, null);
						}
					}
				});
			} else {
				actionState = IMLTVPAction.IMActionState.INIT;
				performCallbackNotification(LISTENER_EVENT_ACTION_FAILED, (IMLTVPAction.IMErrorCode) data, null);
			}
		}
	};

	/**
	 * Messages are processed on the looper of the thread that constructed this object, so state
	 * changes from them run there in order.
	 */
	protected Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ACTION_CLOSED:
				// After an accepted response the close keeps the web view for the goal ping;
				// otherwise it drops the web view and returns to INIT.
				if (isGivenCallback.get()) {
					actionState = IMLTVPAction.IMActionState.AWAITING_ACTION;
				} else {
					actionState = IMLTVPAction.IMActionState.INIT;
					maWebView = null;
				}
				performCallbackNotification(LISTENER_EVENT_DISMISS_ACTION_SCREEN, null, null);
				break;

			case MSG_ACTION_READY:
				actionState = IMLTVPAction.IMActionState.READY;
				performCallbackNotification(LISTENER_EVENT_ACTION_LOADED, null, null);
				break;

			case MSG_ACTION_SHOW:
				actionState = IMLTVPAction.IMActionState.ACTIVE;
				performCallbackNotification(LISTENER_EVENT_SHOW_ACTION_SCREEN, null, null);
				break;

			case MSG_ACTION_CALLBACK:
				// Only the first accepted response counts; later responses are ignored until a
				// reload or goal ping clears the flag.
				if (!isGivenCallback.get() && null != callbacks) {
					IMLTVPActionResponse actionResponse = (IMLTVPActionResponse) msg.obj;
					IMLTVPCallback callback = callbacks.get(actionResponse.getActionType());
					if(callback != null){
						dispatchCallback(callback, actionResponse);
					}
				}
				break;
			// sent after a goal ping has been registered
			case 405:
				// Example: accept sets the flag, close leaves AWAITING_ACTION, the goal ping posts
				// 405 and the state returns to INIT with the web view released.
				isGivenCallback.set(false);
				if (actionState == IMLTVPAction.IMActionState.AWAITING_ACTION) {
					actionState = IMLTVPAction.IMActionState.INIT;
					maWebView = null;
				}
				break;
			}
			return true;
		}
	});

	private void dispatchCallback(final IMLTVPCallback callback,
			final IMLTVPActionResponse actionResponse) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// The flag is set before the publisher's onAcceptAction runs.
				if (actionResponse.getAcceptorReject()) {
					isGivenCallback.set(true);
					callback.onAcceptAction(actionResponse);
				} else {
					callback.onRejectAction(actionResponse);
				}
			}
		});
	}

	/**
	 * A later registration for the same action type replaces the earlier one.
	 */
	public void addIMLTVPCallback(String actionType, IMLTVPCallback callback) {
		callbacks.put(actionType, callback);
	}

	public void removeIMLTVPCallback(String actionType) {
		callbacks.remove(actionType);
	}
	
	public void registerPing(IMLTVPAction.IMLTVPPingType type){
		try {
			// Custom actions fire the URL matching the ping type through IMPingQueue when that URL
			// exists.
			if(newAction != null && newAction.getActionType().equals("custom")){
				if(type == IMLTVPAction.IMLTVPPingType.CLICK && newAction.getCUrl() != null)
					IMPingQueue.getInstance().processPing(newAction.getCUrl());
				else if(type == IMLTVPAction.IMLTVPPingType.IMPRESSION && newAction.getIUrl() != null)
					IMPingQueue.getInstance().processPing(newAction.getIUrl());
				else if(type == IMLTVPAction.IMLTVPPingType.GOAL_SUCCESS && newAction.getGsUrl() != null)
					IMPingQueue.getInstance().processPing(newAction.getGsUrl());
				else if(type == IMLTVPAction.IMLTVPPingType.GOAL_FAILURE && newAction.getGfUrl() != null)
					IMPingQueue.getInstance().processPing(newAction.getGfUrl());
			}else{
				// Other actions send a goal ping only after an accepted response and while the web
				// view is kept; 405 then ends the wait.
				if(maWebView != null && isGivenCallback.get()){
					// Only GOAL_SUCCESS sets true; any other type passed here sends false.
					boolean isSuccess = false;
					if(type == IMLTVPAction.IMLTVPPingType.GOAL_SUCCESS){
						isSuccess = true;
						
					}
					maWebView.sendGoalPing(isSuccess);
					mHandler.obtainMessage(405).sendToTarget();
				}
			}
			
		} catch (Exception e) {
			// Failures are logged and not passed on to the caller.
			IMLog.debug("InMobiLTVPSDK_1.1.0", "Error in registerPing", e);
		}
		
	}

	/**
	 * An "ad" action loads an SDK interstitial. A "custom" action gives its data block straight to
	 * the listener and resets the state. Any other action with a data block is rendered as HTML in
	 * maWebView, which must already exist. Without an action or a data block the load fails.
	 */
	protected void loadActionContent(IMAppEngageActionPrivate action) {
		if (action != null
				&& action.getActionType().equals("ad")) {
			// Ad actions get no web view responses, so the flag is cleared and their close returns
			// to INIT.
			isGivenCallback.set(false);
			adInterstitial = new IMAdInterstitial(mActivity,
					action.getNetworkId());
			adInterstitial.setIMAdInterstitialListener(adListener);
			IMAdRequest imAdRequest = new IMAdRequest();
			// Carries the tp entry set in the constructor.
			imAdRequest.setRequestParams(requestParams);
			if (testMode) {
				imAdRequest.setTestMode(true);
				adInterstitial.loadNewAd(imAdRequest);
			} else {
				adInterstitial.loadNewAd(imAdRequest);
			}
		} else if (action != null && action.getActionType().equals("custom")) {
			actionState  = IMLTVPAction.IMActionState.INIT;
			maWebView = null;
			performCallbackNotification(LISTENER_EVENT_CUSTOM_ACTION, null, action.getCdataBlock());
		} 
		else if (action != null && action.getCdataBlock() != null) {
			// Responses and page finish are hooked before loading so they post MSG_ACTION_CALLBACK
			// and MSG_ACTION_READY.
			maWebView.setActionPrivate(action);
			isGivenCallback.set(false);
			maWebView
					.requestOnUserCallback(mHandler.obtainMessage(MSG_ACTION_CALLBACK));
			maWebView
					.requestOnPageFinishedCallback(mHandler.obtainMessage(MSG_ACTION_READY));
			maWebView.loadDataWithBaseURL(baseUrlString, action.getCdataBlock(), "text/html",
					null, baseUrlString);
		} else {
			actionState = IMLTVPAction.IMActionState.INIT;
			performCallbackNotification(LISTENER_EVENT_ACTION_FAILED, IMLTVPAction.IMErrorCode.INTERNAL_ERROR, null);
		}
	}

	/**
	 * Ad events map onto the same handler messages the web view uses, so both paths share the
	 * state changes; a failed request resets to INIT directly.
	 */
	private IMAdInterstitialListener adListener = new IMAdInterstitialListener() {

		@Override
		public void onShowAdScreen(IMAdInterstitial ad) {
			mHandler.obtainMessage(MSG_ACTION_SHOW).sendToTarget();
		}

		@Override
		public void onDismissAdScreen(IMAdInterstitial ad) {
			mHandler.obtainMessage(MSG_ACTION_CLOSED).sendToTarget();
		}

		@Override
		public void onAdRequestFailed(IMAdInterstitial ad, IMAdRequest.ErrorCode errorCode) {
			actionState = IMLTVPAction.IMActionState.INIT;
			performCallbackNotification(LISTENER_EVENT_ACTION_FAILED, IMLTVPAction.IMErrorCode.INTERNAL_ERROR, null);
		}

		@Override
		public void onAdRequestLoaded(IMAdInterstitial ad) {
			mHandler.obtainMessage(MSG_ACTION_READY).sendToTarget();
		}

		@Override
		public void onLeaveApplication(IMAdInterstitial ad) {
			// Only notifies; actionState is unchanged.
			performCallbackNotification(LISTENER_EVENT_ACTION_LEAVE, null, null);
		}
	};

	public void setDisplayAdTestMode(boolean testMode) {
		this.testMode = testMode;
	}

	/**
	 * Ad actions are shown without checking actionState; other actions need READY and register
	 * close and show messages before switching the content area to interstitial mode. Any
	 * exception, including the IllegalStateException, is only logged.
	 */
	public void showAction() {
		try {
			IMLog.debug("InMobiLTVPSDK_1.1.0", "Showing the interstitial action");
			if (newAction.getActionType().equals("ad")) {
				adInterstitial.show();
			} else {
				if (actionState != IMLTVPAction.IMActionState.READY) {
					throw new IllegalStateException(
							"Interstitial action is not in the 'READY' state. Current state: "
									+ actionState);
				}
				maWebView
						.requestOnInterstitialClosed(mHandler.obtainMessage(MSG_ACTION_CLOSED));
				maWebView
						.requestOnInterstitialShown(mHandler.obtainMessage(MSG_ACTION_SHOW));
				maWebView.changeContentAreaForInterstitials(true);
			}
		} catch (Exception e) {
			IMLog.debug("InMobiLTVPSDK_1.1.0",
					"Error opening the interstital action", e);
		}
	}

	/**
	 * setIMLTVPInterstitialListener : Set the
	 * {@link IMLTVPInterstitialListener}.<br/>
	 * Once the listener object is registered the SDK provides notifications on
	 * various events.
	 *
	 * @param listener
	 *            object of type {@link IMLTVPInterstitialListener}.
	 */
	public void setIMLTVPInterstitialListener(
			IMLTVPInterstitialListener listener) {
		this.listener = listener;
	}

	/**
	 * getActionState : Use this method to get the current state of the action.<br/>
	 * This is a non-blocking call and is meant for use only if the user wants
	 * to know the current state of IMLTVPInterstitial object.
	 *
	 * @return Object of type {@link IMLTVPAction.IMActionState}.
	 */
	public IMLTVPAction.IMActionState getActionState() {
		return actionState;
	}

	/**
	 * Without a listener nothing happens; otherwise listener methods run on the UI thread.
	 * errorCode is read only for failures and data only for custom actions.
	 */
	protected void performCallbackNotification(final int code, final IMLTVPAction.IMErrorCode errorCode, final String data) {
		if (null != listener) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					switch (code) {
					case LISTENER_EVENT_ACTION_LOADED:
						listener.onActionLoaded(IMLTVPInterstitial.this);
						break;

					case LISTENER_EVENT_ACTION_FAILED:
						listener.onActionFailed(IMLTVPInterstitial.this, errorCode);
						break;

					case LISTENER_EVENT_SHOW_ACTION_SCREEN:
						listener.onShowActionScreen(IMLTVPInterstitial.this);
						break;

					case LISTENER_EVENT_DISMISS_ACTION_SCREEN:
						listener.onDismissActionScreen(IMLTVPInterstitial.this);
						break;
						
					case LISTENER_EVENT_CUSTOM_ACTION:
						listener.onCustomActionLoaded(IMLTVPInterstitial.this, data);
						break;
					case LISTENER_EVENT_ACTION_LEAVE:
						listener.onLeaveApplication(IMLTVPInterstitial.this);
						break;
					}
				}
			});
		}
	}
}
