/*
 * Stand-in for the leaderboard service's award. The game's awards are read from awards.txt
 * beside this file, one a line: identifier|title|description|unachieved image|achieved image.
 */
package com.scoreloop.client.android.core.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Award {
	private final String[] fields;

	private Award(String[] fields) {
		this.fields = fields;
	}

	public static List<Award> loadAwards() throws IOException {
		List<Award> awards = new ArrayList<Award>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				Award.class.getResourceAsStream("awards.txt"), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				if (!line.trim().isEmpty()) {
					awards.add(new Award(line.split("\\|", 5)));
				}
			}
		}
		return awards;
	}

	public String getIdentifier() {
		return fields[0];
	}

	public String getLocalizedTitle() {
		return fields[1];
	}

	public String getLocalizedDescription() {
		return fields[2];
	}

	public Object getUnachievedImage() {
		return fields[3];
	}

	public Object getAchievedImage() {
		return fields[4];
	}
}
