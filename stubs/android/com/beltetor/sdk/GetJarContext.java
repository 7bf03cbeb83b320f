/* Stand-in for the store SDK's context (see comm.CommContext). */
package com.beltetor.sdk;

import android.os.ResultReceiver;

import com.beltetor.sdk.comm.CommContext;

public class GetJarContext extends CommContext {
	private final String id;

	GetJarContext(String id, ResultReceiver resultReceiver) {
		super(resultReceiver);
		this.id = id;
	}

	public String getGetJarContextId() {
		return id;
	}
}
