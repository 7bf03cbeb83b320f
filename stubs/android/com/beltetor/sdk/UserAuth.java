/*
 * Stand-in for the store SDK's sign-in service (see comm.CommContext): it completes with a user
 * after the call returns.
 */
package com.beltetor.sdk;

import com.beltetor.sdk.listener.EnsureUserAuthListener;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public class UserAuth {
	private final GetJarContext context;

	public UserAuth(GetJarContext context) {
		this.context = context;
	}

	public Future<User> ensureUserAsync(String title, EnsureUserAuthListener listener) {
		CompletableFuture<User> result = new CompletableFuture<User>();
		context.post(() -> {
			User user = new User();
			result.complete(user);
			listener.userAuthCompleted(user);
		});
		return result;
	}
}
