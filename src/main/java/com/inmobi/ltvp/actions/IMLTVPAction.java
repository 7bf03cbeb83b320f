/*
 * Groups the shared action-type string constants with three enums: ping kinds, action lifecycle
 * states, and the error codes that the banner reports to its listener on failure.
 */
package com.inmobi.ltvp.actions;

public abstract class IMLTVPAction {
	
	public static final String VG = "vg";
	public static final String ANNOUNCEMENT = "announcement";
	public static final String REWARD = "reward";
	
	public enum IMLTVPPingType{
		IMPRESSION,
		CLICK,
		GOAL_SUCCESS,
		GOAL_FAILURE;
	}
	
	public static enum IMActionState{
		INIT,
		READY,
		LOADING,
		ACTIVE,
		AWAITING_ACTION;
	}
	
	public enum IMErrorCode {
    	INVALID_REQUEST,
    	ACTION_DOWNLOAD_IN_PROGRESS,
    	ACTION_CLICK_IN_PROGRESS,
    	NETWORK_ERROR,
    	INTERNAL_ERROR,
    	NO_FILL
    }
	
}
