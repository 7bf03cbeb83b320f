/*
 * Stand-in for the leaderboard service's session (see controller.RequestController): the
 * service's state, kept in memory for the process.
 */
package com.scoreloop.client.android.core.model;

import java.util.ArrayList;
import java.util.List;

public class Session {
	private static Session currentSession;

	private final User user = new User();
	private final TermsOfService termsOfService = new TermsOfService();
	private final List<Score> scores = new ArrayList<Score>();
	private Range gameModes;

	public static synchronized Session getCurrentSession() {
		if (currentSession == null) {
			currentSession = new Session();
		}
		return currentSession;
	}

	public User getUser() {
		return user;
	}

	public TermsOfService getUsersTermsOfService() {
		return termsOfService;
	}

	/** Every score submitted in this process. */
	public List<Score> getScores() {
		return scores;
	}

	/** The game modes the client was set up with, or null before a Client exists. */
	public Range getGameModes() {
		return gameModes;
	}

	void setGameModes(Range gameModes) {
		this.gameModes = gameModes;
	}
}
