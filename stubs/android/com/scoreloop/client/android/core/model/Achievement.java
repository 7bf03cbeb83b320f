/* Stand-in for the leaderboard service's achievement: an award and whether its user achieved it. */
package com.scoreloop.client.android.core.model;

public class Achievement {
	private final Award award;
	private final User user;

	public Achievement(Award award, User user) {
		this.award = award;
		this.user = user;
	}

	public Award getAward() {
		return award;
	}

	public boolean isAchieved() {
		return user.achievedAwards.contains(award.getIdentifier());
	}

	/** Achieved stays so for the user's later loads. */
	public void setAchieved() {
		user.achievedAwards.add(award.getIdentifier());
	}

	public int getValue() {
		return isAchieved() ? 1 : 0;
	}
}
