/* Stand-in for the leaderboard service's range of game modes: a start and a length. */
package com.scoreloop.client.android.core.model;

public class Range {
	private final int start;
	private final int length;

	public Range(int start, int length) {
		this.start = start;
		this.length = length;
	}

	public boolean contains(int value) {
		return value >= start && value < start + length;
	}

	@Override
	public String toString() {
		return "[" + start + ", " + (start + length) + ")";
	}
}
