/* Stand-in for the leaderboard service's user account (see RequestController). */
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.User;

public class UserController extends RequestController {
	private User user;

	public UserController(RequestControllerObserver observer) {
		super(observer);
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void loadUser() {
		user = Session.getCurrentSession().getUser();
		succeed();
	}

	/** The service refuses an empty login. */
	public void submitUser() {
		String login = user == null ? null : user.getLogin();
		if (login == null || login.trim().isEmpty()) {
			fail(new IllegalArgumentException("login cannot be empty"));
		} else {
			succeed();
		}
	}
}
