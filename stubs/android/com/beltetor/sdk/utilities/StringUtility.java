/* Stand-in for the store SDK's string helpers. */
package com.beltetor.sdk.utilities;

public class StringUtility {
	public static boolean isNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}
}
