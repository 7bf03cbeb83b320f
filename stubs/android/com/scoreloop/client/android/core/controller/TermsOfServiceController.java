/*
 * Stand-in for the leaderboard service's terms-of-service query (see RequestController): a plain
 * dialog with the terms and Accept / Decline buttons.
 */
package com.scoreloop.client.android.core.controller;

import android.app.Activity;
import android.app.AlertDialog;

import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.TermsOfService;

public class TermsOfServiceController {
	private final TermsOfServiceControllerObserver observer;

	public TermsOfServiceController(TermsOfServiceControllerObserver observer) {
		this.observer = observer;
	}

	public void query(Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle("Terms of Service")
				.setMessage("Your scores, achievements and login are kept by the leaderboard service.")
				.setCancelable(false)
				.setPositiveButton("Accept", (dialog, which) -> finish(true))
				.setNegativeButton("Decline", (dialog, which) -> finish(false))
				.show();
	}

	private void finish(boolean accepted) {
		Session.getCurrentSession().getUsersTermsOfService()
				.setStatus(accepted ? TermsOfService.Status.ACCEPTED : TermsOfService.Status.REJECTED);
		observer.termsOfServiceControllerDidFinish(this, accepted);
	}
}
