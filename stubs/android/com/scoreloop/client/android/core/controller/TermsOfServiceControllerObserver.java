/* Stand-in for the leaderboard service's terms-of-service observer (see RequestController). */
package com.scoreloop.client.android.core.controller;

public interface TermsOfServiceControllerObserver {
	void termsOfServiceControllerDidFinish(TermsOfServiceController controller, Boolean accepted);
}
