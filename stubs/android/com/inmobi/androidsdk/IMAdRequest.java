/*
 * Stand-in for the ad service's SDK (com.inmobi.androidsdk), which can't be had: its ads are a
 * plain placeholder. An ad request carries parameters and the test mode.
 */
package com.inmobi.androidsdk;

import java.util.HashMap;
import java.util.Map;

public class IMAdRequest {
	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}

	private Map<String, String> requestParams = new HashMap<String, String>();
	private boolean testMode;

	public void setRequestParams(Map<String, String> requestParams) {
		this.requestParams = requestParams;
	}

	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}
}
