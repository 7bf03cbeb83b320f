/* Stand-in for the store SDK's constants. */
package com.beltetor.sdk.utilities;

public class Constants {
	public static final String TAG = "BeltetorSDK";
}
