/* Stand-in for the store SDK's AcquireUnmanagedProductLicenseListener (see comm.CommContext). */
package com.beltetor.sdk.listener;

import com.beltetor.sdk.License;

public interface AcquireUnmanagedProductLicenseListener {
	void acquireUnmanagedProductLicenseEvent(License license);
}
