/*
 * Stand-in for the store, licence and sign-in SDK (com.beltetor.sdk: billing, a licence server
 * and a sign-in service), which can't be had here. A context carries the receivers that the
 * SDK's answers go to; answers come after the call returns, on the main thread.
 */
package com.beltetor.sdk.comm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.beltetor.sdk.response.Response;

public class CommContext {
	private final ResultReceiver resultReceiver;
	private ResultReceiver internalResultReceiver;

	protected CommContext(ResultReceiver resultReceiver) {
		this.resultReceiver = resultReceiver;
	}

	public void setInternalResultReceiver(ResultReceiver receiver) {
		this.internalResultReceiver = receiver;
	}

	/** Runs an answer on the main thread, after the call that asked for it returns. */
	public void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}

	/** Sends a response to the internal receiver when one is set, else to the context's own. */
	public void deliver(Response response) {
		final Bundle bundle = new Bundle();
		bundle.putSerializable("response", response);
		post(() -> (internalResultReceiver != null ? internalResultReceiver : resultReceiver).send(0, bundle));
	}
}
