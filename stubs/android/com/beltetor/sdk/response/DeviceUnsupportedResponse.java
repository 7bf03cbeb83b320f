/* Stand-in for the store SDK's answer that purchases can't be made on this device. */
package com.beltetor.sdk.response;

import java.util.HashMap;
import java.util.Map;

public class DeviceUnsupportedResponse extends Response {
	private static final long serialVersionUID = 1L;

	private final HashMap<String, String> deviceMetadata;

	public DeviceUnsupportedResponse(Map<String, String> deviceMetadata) {
		this.deviceMetadata = new HashMap<String, String>(deviceMetadata);
	}

	public Map<String, String> getDeviceMetadata() {
		return deviceMetadata;
	}
}
