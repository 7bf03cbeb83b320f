/*
 * Shows a server-chosen action as an embedded display ad filling this layout, and reloads it on a
 * timer. loadAction asks IMAppEngageNetwork for an action, and actionCallback passes the result to
 * loadActionContent on the UI thread; that method creates the ad view once and requests a new ad.
 * The ad listener's completion or failure returns actionState to INIT and reports through
 * performCallbackNotification, which also schedules the next refresh. The refresh is message 500
 * on mHandler, whose handler calls loadAction again; attaching, detaching and setRefreshInterval
 * start or cancel it.
 */
package com.inmobi.ltvp.actions;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RelativeLayout;

import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdRequest.ErrorCode;
import com.inmobi.androidsdk.IMAdView;
import com.inmobi.commons.internal.IMLog;
import com.inmobi.commons.internal.InternalSDKUtil;
import com.inmobi.ltvp.actions.IMLTVPAction.IMActionState;
import com.inmobi.ltvp.actions.IMLTVPAction.IMErrorCode;
import com.inmobi.ltvp.container.IMAppEngageActionPrivate;
import com.inmobi.ltvp.net.IMAppEngageNetwork;
import com.inmobi.ltvp.net.IMNetworkCommon;
import com.inmobi.ltvp.util.IMAppUtils;

import java.util.HashMap;
import java.util.Map;

public class IMLTVPBanner extends RelativeLayout {

    /**
     * Created lazily by the first "ad" action together with adRequest, then reused for every later
     * load.
     */
    private IMAdView adView;
    private IMAdRequest adRequest;
    /**
     * Event codes used only as switch keys in performCallbackNotification.
     */
    protected static final int LISTENER_EVENT_ACTION_LOADED = 100;
    protected static final int LISTENER_EVENT_ACTION_FAILED = 101;
    protected static final int LISTENER_EVENT_ACTION_SHOW = 102;
    protected static final int LISTENER_EVENT_ACTION_DISMISS = 103;
    protected static final int LISTENER_EVENT_ACTION_LEAVE = 104;
    /**
     * Holds the "tp" entry added by the constructor and is attached to adRequest when that request
     * is first created.
     */
    private Map<String, String> requestParams = new HashMap<String, String>();
    /**
     * Read on each loadActionContent, so a change applies from the next load onward.
     */
    private boolean testMode = false;

    /**
     * Evaluated once per instance during field initialisation, calling
     * InternalSDKUtil.incrementBaseUrl each time.
     */
    protected String baseUrlString = "http://www.localhost.com/" + Integer.toString(InternalSDKUtil.incrementBaseUrl()) + "/";
    protected Activity mActivity;
    protected String mAppId;

    /**
     * Only LOADING is checked, and it blocks a new load; the completion, failure and error paths
     * reset the state to INIT so the next refresh can load.
     */
    protected IMLTVPAction.IMActionState actionState = IMActionState.INIT;
    private IMLTVPBannerListener listener;

    /**
     * Sent to the network layer as a decimal string.
     */
    private long actionId;

    /**
     * Value is in seconds and is multiplied by 1000 for the handler, so 60 means a 60000 ms delay;
     * REFRESH_OFF turns refresh off.
     */
    private int refreshInterval = 60;
    /**
     * Sentinel checked before the 20-second minimum in setRefreshInterval, so it is not rejected.
     */
    public static final int REFRESH_OFF = -1;

    protected IMAppEngageActionPrivate newAction;

    /**
     * A status of 0 means data is the loaded action; any other status means data is an
     * IMErrorCode.
     */
    private IMNetworkCommon.HttpRequestCallback actionCallback = new IMNetworkCommon.HttpRequestCallback() {

        @Override
        public void notifyResult(final int status, final Object data) {
            IMLog.debug("InMobiLTVPSDK_1.1.0", ">>> Got HTTP REQUEST callback. Status: " + status + " ,data=" + data);
            if (status == 0) {
                // The action is loaded on the UI thread because loadActionContent adds a view to this layout.
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // The cast sits inside the try, so data of another type ends in an
                            // INTERNAL_ERROR failure instead of an exception thrown on the UI
                            // thread.
                            newAction = (IMAppEngageActionPrivate) data;
                            loadActionContent(newAction);
                        } catch (final Exception e) {
                            IMLog.debug("InMobiLTVPSDK_1.1.0", "Error retrieving action");
                            actionState = IMActionState.INIT;
                            performCallbackNotification(LISTENER_EVENT_ACTION_FAILED, IMErrorCode.INTERNAL_ERROR, null);
                        }
                    }
                });
            } else {
                // The state returns to INIT before reporting, so the refresh scheduled by the
                // failure notification can start a new load.
                actionState = IMActionState.INIT;
                performCallbackNotification(LISTENER_EVENT_ACTION_FAILED, (IMErrorCode) data, null);
            }
        }
    };

    /**
     * The null checks follow super(activity) because Java requires the superclass constructor call
     * first. The user agent goes into a static field of IMAppUtils, so each new banner overwrites
     * it.
     */
    public IMLTVPBanner(Activity activity, String appId, long actionId) {
        super(activity);
        if (activity == null) {
            throw new NullPointerException("activity cannot be null");
        } else if (appId == null) {
            throw new NullPointerException("appid cannot be null");
        }

        mActivity = activity;
        mAppId = appId;
        this.actionId = actionId;
        requestParams.put("tp", "c_imai");
        IMAppUtils.WEBVIEW_USERAGENT = InternalSDKUtil.getUserAgent(activity.getApplicationContext());
    }

    /**
     * If a load is pending, the caller gets ACTION_DOWNLOAD_IN_PROGRESS; that failure also
     * reschedules the refresh, while the pending load keeps running.
     */
    public void loadAction() {
        IMLog.debug("InMobiLTVPSDK_1.1.0", " ");
        Log.e("InMobiLTVPSDK_1.1.0", ">>>> Start loading Actions <<<<");
        if (actionState == IMActionState.LOADING) {
            Log.v("InMobiLTVPSDK_1.1.0", "Action download in progress");
            performCallbackNotification(LISTENER_EVENT_ACTION_FAILED, IMErrorCode.ACTION_DOWNLOAD_IN_PROGRESS, null);
        } else {
            actionState = IMActionState.LOADING;
            mHandler.removeMessages(500); // scheduled refresh is cancelled and
                                          // re-scheduled after the load completes
            IMAppEngageNetwork actionLoad = new IMAppEngageNetwork(mActivity);
            // The result arrives asynchronously in actionCallback.
            actionLoad.requestAction(actionCallback, mAppId, Long.toString(actionId), null);
        }
    }

    /**
     * Without a listener only the refresh after LOADED and FAILED is scheduled.
     */
    protected void performCallbackNotification(final int type, final IMErrorCode errorCode, final String errorMessage) {
        // For LOADED and FAILED the refresh is scheduled before the listener runs. A listener that
        // calls setRefreshInterval or loadAction therefore replaces that pending message, because
        // both remove message 500 first.
        if (listener != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (type) {
                        case LISTENER_EVENT_ACTION_LOADED:
                            scheduleRefresh();
                            listener.onActionLoaded(IMLTVPBanner.this);
                            break;
                        case LISTENER_EVENT_ACTION_FAILED:
                            scheduleRefresh();
                            listener.onActionFailed(IMLTVPBanner.this, errorCode);
                            break;
                        case LISTENER_EVENT_ACTION_SHOW:
                            listener.onShowActionScreen(IMLTVPBanner.this);
                            break;
                        case LISTENER_EVENT_ACTION_DISMISS:
                            listener.onDismissActionScreen(IMLTVPBanner.this);
                            break;
                        case LISTENER_EVENT_ACTION_LEAVE:
                            listener.onLeaveApplication(IMLTVPBanner.this);
                            break;
                    }
                }
            });
        } else if (type == LISTENER_EVENT_ACTION_LOADED || type == LISTENER_EVENT_ACTION_FAILED) {
            scheduleRefresh();
        }
    }

    /**
     * Sets the {@link IMLTVPBannerListener} for receiving callbacks from
     * this banner. This would be called upon load/error
     * 
     * @param listener
     */
    public void setIMLTVPBannerListener(IMLTVPBannerListener listener) {
        this.listener = listener;
    }

    /**
     * Refresh interval for this action in seconds. Note that the default value
     * of refresh interval is 60 seconds. To turn off, pass IMLTVPBanner.REFRESH_OFF
     * {@link IMLTVPBanner}
     * 
     * @param time
     */
    public void setRefreshInterval(int time) {
        // REFRESH_OFF clears any pending tick, and any other value below 20 (including 0 and other
        // negatives) throws. A valid value restarts the countdown from now: for example, 30 posts
        // message 500 after 30000 ms.
        if (time == REFRESH_OFF) {
            refreshInterval = REFRESH_OFF;
            mHandler.removeMessages(500);
        } else if (time < 20) {
            throw new IllegalArgumentException("Refresh Interval cannot be less than 20 seconds.");
        } else {
            refreshInterval = time;
            mHandler.removeMessages(500);
            mHandler.sendEmptyMessageDelayed(500, refreshInterval * 1000);
        }
    }

    /**
     * When refresh is off, reapplying REFRESH_OFF only clears messages, so attaching does not
     * start a refresh.
     */
    @Override
    protected void onAttachedToWindow() {
        setRefreshInterval(refreshInterval); // Schedule the refresh on every
                                             // attached to window
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The refresh stops while detached; onAttachedToWindow schedules it again.
        mHandler.removeMessages(500);
        super.onDetachedFromWindow();
    }

    /**
     * Keeps at most one pending tick. With REFRESH_OFF the delay is -1000 ms, so the message fires
     * at once, but the handler ignores it because it checks refreshInterval again.
     */
    private void scheduleRefresh() {
        if (mHandler.hasMessages(500)) {
            mHandler.removeMessages(500);
        }
        mHandler.sendEmptyMessageDelayed(500, refreshInterval * 1000);
    }

    /**
     * Handler(Callback) binds to the looper of the thread that constructs the banner. Message 500
     * is the refresh tick, and other codes are consumed without action.
     */
    protected Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 500:
                    // Checked again when the tick fires, because scheduleRefresh posts the message
                    // even when refresh is off.
                    if (refreshInterval != REFRESH_OFF) {
                        loadAction();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    protected void loadActionContent(IMAppEngageActionPrivate action) {
        // Only actions of type "ad" are shown; any other type, or no action, fails the load.
        if (action != null && action.getActionType().equals("ad")) {
            // The ad unit and network id come from the first "ad" action only; later actions reuse
            // this view, and their values are not applied.
            if (adView == null) {
                adView = new IMAdView(mActivity, action.getBannerAdUnit(), action.getNetworkId());
                adView.setIMAdListener(adListener);
                // The inner ad view's own refresh is disabled, so only this banner's timer
                // triggers reloads.
                adView.setRefreshInterval(REFRESH_OFF);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                addView(adView, layoutParams);
                adRequest = new IMAdRequest();
                adRequest.setRequestParams(requestParams);
            }
            // The test flag is set on the shared request before every load, so the latest
            // setDisplayAdTestMode value is always the one sent.
            if (testMode && adRequest != null) {
                adRequest.setTestMode(true);
                adView.loadNewAd(adRequest);
            } else if (adRequest != null) {
                adRequest.setTestMode(false);
                adView.loadNewAd(adRequest);
            }
        } else {
            // Resetting the state keeps a failed load from blocking later loadAction calls.
            actionState = IMActionState.INIT;
            performCallbackNotification(LISTENER_EVENT_ACTION_FAILED, IMErrorCode.INTERNAL_ERROR, null);
        }
    }

    /**
     * Completion and failure end a load and reset the state. Show, dismiss and leave are forwarded
     * without touching the state or the refresh.
     */
    private IMAdListener adListener = new IMAdListener() {

        @Override
        public void onAdRequestCompleted(IMAdView adView) {
            // The state is reset before the notification, so a listener that calls loadAction is
            // not rejected as a download in progress.
            actionState = IMActionState.INIT;
            performCallbackNotification(LISTENER_EVENT_ACTION_LOADED, null, null);
        }

        @Override
        public void onAdRequestFailed(IMAdView adView, ErrorCode e) {
            actionState = IMActionState.INIT;
            performCallbackNotification(LISTENER_EVENT_ACTION_FAILED, IMErrorCode.INTERNAL_ERROR, null);
        }

        @Override
        public void onDismissAdScreen(IMAdView adView) {
            performCallbackNotification(LISTENER_EVENT_ACTION_DISMISS, null, null);
        }

        @Override
        public void onLeaveApplication(IMAdView adView) {
            performCallbackNotification(LISTENER_EVENT_ACTION_LEAVE, null, null);
        }

        @Override
        public void onShowAdScreen(IMAdView adView) {
            performCallbackNotification(LISTENER_EVENT_ACTION_SHOW, null, null);
        }
    };
    
    /**
     * Only stores the flag; no reload is triggered, and the value is used at the next
     * loadActionContent.
     */
    public void setDisplayAdTestMode(boolean shouldBeInTestMode){
    	this.testMode = shouldBeInTestMode;
    }
}
