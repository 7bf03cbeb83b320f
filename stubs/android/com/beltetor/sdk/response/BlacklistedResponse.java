/* Stand-in for the store SDK's answer that this user or device is blacklisted. */
package com.beltetor.sdk.response;

public class BlacklistedResponse extends Response {
	private static final long serialVersionUID = 1L;

	public enum BlacklistType {
		USER, DEVICE
	}

	private final BlacklistType blacklistType;

	public BlacklistedResponse(BlacklistType blacklistType) {
		this.blacklistType = blacklistType;
	}

	public BlacklistType getBlacklistType() {
		return blacklistType;
	}
}
