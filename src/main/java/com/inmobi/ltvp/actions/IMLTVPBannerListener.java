package com.inmobi.ltvp.actions;

import com.inmobi.ltvp.actions.IMLTVPAction.IMErrorCode;

/**
 * Callbacks are delivered on the UI thread through the banner's activity.
 */
public interface IMLTVPBannerListener {
    /**
     * Called when Live Action has been successfully loaded and is ready to be
     * shown to the user
     * 
     * @param banner
     */
    public void onActionLoaded(IMLTVPBanner banner);

    /**
     * Called when the action failed to load
     * 
     * @param banner
     * @param errorCode
     */
    public void onActionFailed(IMLTVPBanner banner, IMErrorCode errorCode);

    /**
     * Called when the action screen is dismissed. App should resume at this
     * point if app was paused
     * 
     * @param banner
     */
    public void onDismissActionScreen(IMLTVPBanner banner);

    /**
     * Called when action screen is shown to the user
     * 
     * @param banner
     */
    public void onShowActionScreen(IMLTVPBanner banner);

    /**
     * App can choose to pause itself if this callback is received
     * 
     * @param banner
     */
    public void onLeaveApplication(IMLTVPBanner banner);

}
