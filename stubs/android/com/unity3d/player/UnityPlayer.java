/*
 * Stand-in for the Unity engine's player (com.unity3d.player), which can't be had here.
 * UnitySendMessage is how the plug-in answers the game's scripts: each call is written as one
 * log line under the tag "UnitySendMessage".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		// Only logs the call in this stub, unlike Unity, which calls the named method on the named
		// game object.
		Log.i("UnitySendMessage", gameObject + "." + method + ": " + message);
	}
}
