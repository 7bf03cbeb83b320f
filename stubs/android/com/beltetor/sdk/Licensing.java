/*
 * Stand-in for the store SDK's licence server client (see comm.CommContext). The licence server
 * can't be had, so it always refuses: no product is licensed and no licence is granted.
 */
package com.beltetor.sdk;

import com.beltetor.sdk.listener.AcquireUnmanagedProductLicenseListener;
import com.beltetor.sdk.listener.GetUnmanagedProductLicensesListener;
import com.beltetor.sdk.listener.IsUnmanagedProductLicensedListener;

import java.util.ArrayList;

public class Licensing {
	private final GetJarContext context;

	public Licensing(GetJarContext context) {
		this.context = context;
	}

	public void isUnmanagedProductLicensedAsync(String itemId, IsUnmanagedProductLicensedListener listener) {
		context.post(() -> listener.isUnmanagedProductLicensedEvent(itemId, Boolean.FALSE));
	}

	public void acquireUnmanagedProductLicenseAsync(String itemId, License.LicenseScope scope,
			AcquireUnmanagedProductLicenseListener listener) {
		context.post(() -> listener.acquireUnmanagedProductLicenseEvent(null));
	}

	public void getUnmanagedProductLicensesAsync(String[] itemIds, GetUnmanagedProductLicensesListener listener) {
		context.post(() -> listener.getUnmanagedProductLicensesEvent(new ArrayList<License>()));
	}
}
