/* Stand-in for the leaderboard service's score submission (see RequestController). */
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Range;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.Session;

public class ScoreController extends RequestController {
	public ScoreController(RequestControllerObserver observer) {
		super(observer);
	}

	/** Stores the score for the session's user; a mode outside the client's game modes is refused. */
	public void submitScore(Score score) {
		Session session = Session.getCurrentSession();
		Range modes = session.getGameModes();
		int mode = score.getMode() == null ? 0 : score.getMode();
		if (modes == null || !modes.contains(mode)) {
			fail(new IllegalArgumentException("mode " + mode + " is outside the game modes " + modes));
			return;
		}
		score.setUser(session.getUser());
		session.getScores().add(score);
		succeed();
	}
}
