/* Stand-in for the leaderboard service's score lists (see RequestController). */
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScoresController extends RequestController {
	private int mode;
	private int rangeLength = 25;
	private List<Score> scores = Collections.emptyList();

	public ScoresController(RequestControllerObserver observer) {
		super(observer);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setRangeLength(int rangeLength) {
		this.rangeLength = rangeLength;
	}

	/** Loads up to rangeLength scores starting at the given rank (1 is the best). */
	public void loadRangeAtRank(int rank) {
		List<Score> ranked = ranked();
		int from = Math.min(Math.max(rank - 1, 0), ranked.size());
		scores = new ArrayList<Score>(ranked.subList(from, Math.min(from + rangeLength, ranked.size())));
		succeed();
	}

	/** Loads the range around the user's best rank (from the top when the user has no score). */
	public void loadRangeForUser(User user) {
		List<Score> ranked = ranked();
		int best = 0;
		while (best < ranked.size() && ranked.get(best).getUser() != user) {
			best++;
		}
		if (best == ranked.size()) {
			best = 0;
		}
		int from = Math.max(0, Math.min(best - rangeLength / 2, ranked.size() - rangeLength));
		scores = new ArrayList<Score>(ranked.subList(from, Math.min(from + rangeLength, ranked.size())));
		succeed();
	}

	public List<Score> getScores() {
		return scores;
	}

	/** This mode's scores, best first, ranked from 1. */
	private List<Score> ranked() {
		List<Score> ranked = new ArrayList<Score>();
		for (Score score : Session.getCurrentSession().getScores()) {
			if (score.getMode() != null && score.getMode() == mode) {
				ranked.add(score);
			}
		}
		Collections.sort(ranked, Comparator.comparingDouble(Score::getResult).reversed());
		for (int i = 0; i < ranked.size(); i++) {
			ranked.get(i).setRank(i + 1);
		}
		return ranked;
	}
}
