/*
 * Stand-in for the leaderboard, achievement and login service's client library
 * (com.scoreloop.client.android.core), a game's server with sign-in that can't be had here.
 * It keeps its state in memory for the process (see model.Session). Like the service, a
 * controller answers its observer after the call returns, on the main thread.
 */
package com.scoreloop.client.android.core.controller;

import android.os.Handler;
import android.os.Looper;

public abstract class RequestController {
	private final RequestControllerObserver observer;

	protected RequestController(RequestControllerObserver observer) {
		this.observer = observer;
	}

	protected void succeed() {
		new Handler(Looper.getMainLooper()).post(() -> observer.requestControllerDidReceiveResponse(this));
	}

	protected void fail(Exception exception) {
		new Handler(Looper.getMainLooper()).post(() -> observer.requestControllerDidFail(this, exception));
	}
}
