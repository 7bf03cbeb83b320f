/* Stand-in for the leaderboard service's client (see controller.RequestController). */
package com.scoreloop.client.android.core.model;

import android.content.Context;

import java.util.Properties;

public class Client {
	public Client(Context context, String gameId, String gameSecret, Properties properties) {
	}

	public void setGameModes(Range modes) {
		Session.getCurrentSession().setGameModes(modes);
	}
}
