/* Stand-in for the store SDK's GetUnmanagedProductLicensesListener (see comm.CommContext). */
package com.beltetor.sdk.listener;

import com.beltetor.sdk.License;

import java.util.List;

public interface GetUnmanagedProductLicensesListener {
	void getUnmanagedProductLicensesEvent(List<License> licenses);
}
