/* Stand-in for the store SDK's licence (see comm.CommContext). */
package com.beltetor.sdk;

import java.util.Date;

public interface License {
	enum LicenseScope {
		USER, PLATFORM, DEVICE
	}

	String getItemId();

	LicenseScope getLicenseScope();

	Date getLastCheckedTime();

	Date getModificationTime();

	Date getCreationTime();
}
