/* Stand-in for the leaderboard service's score formatter: a whole score shows without decimals. */
package com.scoreloop.client.android.core.model;

public class ScoreFormatter {
	public static String format(Score score) {
		double result = score.getResult();
		if (result == Math.rint(result) && !Double.isInfinite(result)) {
			return Long.toString((long) result);
		}
		return Double.toString(result);
	}
}
