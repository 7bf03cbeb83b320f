/* Stand-in for the leaderboard service's achievements (see RequestController). */
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Achievement;
import com.scoreloop.client.android.core.model.Award;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AchievementsController extends RequestController {
	private User user;
	private List<Achievement> achievements = Collections.emptyList();

	public AchievementsController(RequestControllerObserver observer) {
		super(observer);
	}

	/** The state is held by the service itself, so there is nothing local to sync. */
	public void setForceInitialSync(boolean forceInitialSync) {
	}

	public void setUser(User user) {
		this.user = user;
	}

	/** Loads the game's awards with the user's achieved state (the session's user by default). */
	public void loadAchievements() {
		User owner = user != null ? user : Session.getCurrentSession().getUser();
		try {
			List<Achievement> loaded = new ArrayList<Achievement>();
			for (Award award : Award.loadAwards()) {
				loaded.add(new Achievement(award, owner));
			}
			achievements = loaded;
			succeed();
		} catch (Exception e) {
			fail(e);
		}
	}

	public List<Achievement> getAchievements() {
		return achievements;
	}

	public Achievement getAchievementForAwardIdentifier(String identifier) {
		for (Achievement achievement : achievements) {
			if (achievement.getAward().getIdentifier().equals(identifier)) {
				return achievement;
			}
		}
		return null;
	}
}
