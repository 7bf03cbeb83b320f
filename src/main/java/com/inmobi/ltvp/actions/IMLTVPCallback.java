package com.inmobi.ltvp.actions;

/**
 * Interface to be implemented with customized callbacks
 * 
 */
public interface IMLTVPCallback {

	/**
	 * Method to be overridden to return reward/announcement accept in the VG
	 * /Announcement type
	 * 
	 * @param actionResponse
	 */
	public void onAcceptAction(IMLTVPActionResponse actionResponse);

	/**
	 * Method to be overridden to return reward/announcement reject in the VG
	 * /Announcement type
	 * 
	 * @param actionResponse
	 */
	public void onRejectAction(IMLTVPActionResponse actionResponse);

}
