package com.inmobi.ltvp.actions;

/**
 * IMLTVPInterstitialListener is an listener interface which will notify the
 * publisher about various events over the lifetime of action. Set the
 * listener for this interface using
 * {@link IMLTVPInterstitial#setIMLTVPInterstitialListener}
 */
public interface IMLTVPInterstitialListener {

    /**
     * onActionLoaded : Callback to notify the publisher about loading of
     * action.
     *
     * @param imLTVPInterstitial
     *            the interstitial object.
     */
    public void onActionLoaded(IMLTVPInterstitial imLTVPInterstitial);
    /**
     * onCustomActionLoaded : Callback to notify the publisher about loading of
     * a custom action.
     *
     * @param imLTVPInterstitial
     *            the interstitial object.
     * @param data
     *            the custom action data block.
     */
    public void onCustomActionLoaded(IMLTVPInterstitial imLTVPInterstitial, String data);

    /**
     * onActionFailed : Callback to notify the publisher about failure of action.
     * 
     * @param imLTVPInterstitial
     *            the interstitial object.
     * @param errorCode
     *            the reason of the failure.
     */
    public void onActionFailed(IMLTVPInterstitial imLTVPInterstitial, IMLTVPAction.IMErrorCode errorCode);

    /**
     * onShowActionScreen : Callback to notify the publisher about showing of
     * the interstitial action.
     *
     * @param imLTVPInterstitial
     *            the interstitial object.
     */
    public void onShowActionScreen(IMLTVPInterstitial imLTVPInterstitial);

    /**
     * onDismissActionScreen : Callback to notify the publisher about dismissal
     * of the interstitial action.
     *
     * @param imLTVPInterstitial
     *            the interstitial object.
     */
    public void onDismissActionScreen(IMLTVPInterstitial imLTVPInterstitial);
    
    /**
     * onLeaveApplication : Callback to notify the publisher that the user is leaving the
     * application from an ad action. It is called only when the ad SDK interstitial reports
     * onLeaveApplication, and is never sent for web view or custom actions.
     */
    public void onLeaveApplication(IMLTVPInterstitial imLTVPInterstitial);

}
