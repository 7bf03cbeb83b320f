/* Stand-in for the store SDK's context registry (see comm.CommContext). */
package com.beltetor.sdk;

import android.content.Context;
import android.os.ResultReceiver;

import com.beltetor.sdk.utilities.StringUtility;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GetJarManager {
	private static final Map<String, GetJarContext> contexts = new ConcurrentHashMap<String, GetJarContext>();

	public static GetJarContext createContext(String applicationToken, Context context, ResultReceiver receiver) {
		if (StringUtility.isNullOrEmpty(applicationToken)) {
			throw new IllegalArgumentException("applicationToken cannot be empty");
		}
		GetJarContext created = new GetJarContext(UUID.randomUUID().toString(), receiver);
		contexts.put(created.getGetJarContextId(), created);
		return created;
	}

	public static GetJarContext createContext(String applicationToken, String encryptionKey, Context context,
			ResultReceiver receiver) {
		if (StringUtility.isNullOrEmpty(encryptionKey)) {
			throw new IllegalArgumentException("encryptionKey cannot be empty");
		}
		return createContext(applicationToken, context, receiver);
	}

	/** Null for an id that no createContext gave. */
	public static GetJarContext retrieveContext(String id) {
		return id == null ? null : contexts.get(id);
	}
}
