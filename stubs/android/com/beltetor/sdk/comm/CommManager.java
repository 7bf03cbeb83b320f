/* Stand-in for the store SDK's context look-up (see CommContext). */
package com.beltetor.sdk.comm;

import com.beltetor.sdk.GetJarManager;

public class CommManager {
	public static CommContext retrieveContext(String id) {
		return GetJarManager.retrieveContext(id);
	}
}
