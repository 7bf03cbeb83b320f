/* Stand-in for the leaderboard service's terms of service and the user's answer to them. */
package com.scoreloop.client.android.core.model;

public class TermsOfService {
	public enum Status {
		PENDING, ACCEPTED, REJECTED
	}

	private Status status = Status.PENDING;

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}
}
