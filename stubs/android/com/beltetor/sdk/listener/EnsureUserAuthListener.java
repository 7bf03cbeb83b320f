/* Stand-in for the store SDK's EnsureUserAuthListener (see comm.CommContext). */
package com.beltetor.sdk.listener;

import com.beltetor.sdk.User;

public interface EnsureUserAuthListener {
	void userAuthCompleted(User user);
}
