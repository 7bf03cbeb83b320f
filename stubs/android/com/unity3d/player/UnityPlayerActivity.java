/*
 * Stand-in for the Unity engine's player activity: it makes itself UnityPlayer.currentActivity
 * and shows a plain view where the game would render.
 */
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class UnityPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
		// This stub shows a plain view, unlike Unity, which renders the game here.
		View gameView = new View(this);
		gameView.setBackgroundColor(Color.rgb(30, 60, 30));
		setContentView(gameView);
	}
}
