/* Stand-in for the store SDK's IsUnmanagedProductLicensedListener (see comm.CommContext). */
package com.beltetor.sdk.listener;

public interface IsUnmanagedProductLicensedListener {
	void isUnmanagedProductLicensedEvent(String itemId, Boolean isLicensed);
}
