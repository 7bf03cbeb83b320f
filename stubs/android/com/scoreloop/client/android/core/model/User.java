/* Stand-in for the leaderboard service's user (see controller.RequestController). */
package com.scoreloop.client.android.core.model;

import java.util.HashSet;
import java.util.Set;

public class User {
	private String login;
	final Set<String> achievedAwards = new HashSet<String>();

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	/** The login once one is set, else the name of an anonymous player. */
	public String getDisplayName() {
		return login == null || login.isEmpty() ? "Anonymous" : login;
	}
}
