/*
 * Sends stored events to the event URL from a dedicated looper thread, in timed rounds.
 * startInstance, called from IMLTVPEvents.getInstance, creates the singleton, its PayloadBuilder
 * and a connectivity receiver. When the network comes back and no round is active, the receiver
 * posts a delayed MESSAGE_PING. Each ping builds a payload from the database events, posts it and
 * schedules the next ping. A round ends when the device is offline or nothing is left to send, and
 * the start-handle flag in IMAppUtils, also reset by IMLTVPEvents, marks whether a round is
 * active.
 */
package com.inmobi.ltvp.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.inmobi.commons.internal.IMLog;
import com.inmobi.ltvp.db.IMAppDatabaseManager;
import com.inmobi.ltvp.util.IMAppUtils;
import com.inmobi.ltvp.util.IMPingQueue;
import com.inmobi.ltvp.util.SessionInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public class NetworkManager {
	private static NetworkManager instance = null;
	private IMAppConnectivityReceiver connectivityReceiver;
	private PayloadBuilder payloadBuilder;
	public static final int MESSAGE_PING = 1001;
	/**
	 * Assigned by the looper thread once it runs, so it can still be null just after construction.
	 * The listener checks for that before posting.
	 */
	public static Handler mHandler;
	/**
	 * Counts consecutive non-200 replies across payloads. A 200 resets it, and so does the fifth
	 * failure, which also drops that batch.
	 */
	private int failureCount = 0;

	private NetworkManager() {
		new PingLooperThread().start();
		IMLog.debug("InMobiLTVPSDK_1.1.0", "NetworkManager-> Constructor ");
	}

	public synchronized static NetworkManager startInstance() {
		if (null == instance) {
			instance = new NetworkManager();
		}

		if (null == instance.payloadBuilder)
			instance.payloadBuilder = new PayloadBuilder();
		if (null == instance.connectivityReceiver) {
			instance.connectivityReceiver = new IMAppConnectivityReceiver(
					IMAppUtils.getContext(),
					new IMAppConnectivityReceiver.OnNetworkAvailableListener() {

						@Override
						public void onNetworkUnavailable() {
							Log.v("InMobiLTVPSDK_1.1.0", "Connectivity gone");
						}

						@Override
						public void onNetworkAvailable() {
							Log.v("InMobiLTVPSDK_1.1.0", "Connectivity came");
							// The start-handle check stops repeated connectivity events from
							// starting a second ping chain while one is already running.
							if (mHandler != null && !IMAppUtils.getStartHandle()) {
								IMAppUtils.setStartHandle(true);
								mHandler.sendEmptyMessageDelayed(MESSAGE_PING,
										IMAppUtils.getTimeinterval());
							}
						}
					});
		}
		return instance;
	}

	class PingLooperThread extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			mHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					IMLog.debug("InMobiLTVPSDK_1.1.0",
							"NetworkManager->handleMessag: msg:" + msg);

					switch (msg.what) {
					case MESSAGE_PING:
						boolean isHandled = true;
						IMPayload payload = null;

						if (NetworkManager.this.connectivityReceiver != null
								&& NetworkManager.this.connectivityReceiver.isConnected()) {
							if (null != NetworkManager.this.payloadBuilder) {
								IMAppDatabaseManager dbm = IMAppDatabaseManager
										.getInstance();
								payload = NetworkManager.this.payloadBuilder.getPayloadList(
										dbm.getEvents(), IMAppUtils.getContext());
								// A null complete payload means there are no events to send, and
								// the round then ends, just as it does when the device is offline.
								if (payload.getCompletePayload() != null) {
									sendPayload(payload,
											SessionInfo.getAppId(IMAppUtils.getContext()));
									isHandled = false;
								}
							}
						} 
						
						// stop pinging when nothing was sent
						if (isHandled) {
							// Clearing the flag lets the next onNetworkAvailable restart pinging.
							// Otherwise the next ping follows after getTimeinterval.
							IMAppUtils.setStartHandle(false);
						}
						else{
							mHandler.sendEmptyMessageDelayed(MESSAGE_PING,
									IMAppUtils.getTimeinterval());
						}
						break;
					}
					return true;
				}

			});

			Looper.loop();
		}
	}

	private void sendPayload(IMPayload payload, String appId) {
		HttpURLConnection urlConnection = null;
		IMNetworkCommon networkCommon;
		try {
			IMLog.debug("InMobiLTVPSDK_1.1.0", "Ping URL: "
					+ IMPingQueue.getInstance().getEventUrl());
			String query = buildPingQuery(payload.getCompletePayload(), appId);
			Log.v("InMobiLTVPSDK_1.1.0", payload.getCompletePayload());
			networkCommon = new IMNetworkCommon();
			urlConnection = networkCommon.setupConnection(IMPingQueue.getInstance()
					.getEventUrl());
			networkCommon.postData(urlConnection, query);
			IMLog.debug("InMobiLTVPSDK_1.1.0", "Http Status Code: "
					+ urlConnection.getResponseCode());
			if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.v("InMobiLTVPSDK_1.1.0", "Server return" + urlConnection.getResponseCode());

				// On the fifth non-200 reply in a row, the rows of the batch sent on that try are
				// deleted rather than kept for another send.
				failureCount++;
				if (failureCount >= 5) {
					failureCount = 0;
					// remove the events
					IMAppDatabaseManager db = IMAppDatabaseManager.getInstance();
					db.deleteEvents(payload.getTableIdList());
				}
			} else {
				failureCount = 0;
				IMAppDatabaseManager db = IMAppDatabaseManager.getInstance();
				db.deleteEvents(payload.getTableIdList());
			}
		} catch (Exception e) {
			// When an exception is thrown, the rows stay stored and failureCount is left
			// unchanged.
			IMLog.debug("InMobiLTVPSDK_1.1.0", "Exception Pinging", e);
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			return;
		}

		// The body is read only for logging. The rows were already handled above, so a read error
		// here changes nothing that is stored.
		BufferedReader in = null;
		try {
			try {
				in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),
						"UTF-8"));
				String line;
				StringBuilder response = new StringBuilder();
				while ((line = in.readLine()) != null) {
					response.append(line).append("\n");
				}
				IMLog.debug("InMobiLTVPSDK_1.1.0", "Ping Response: " + response.toString());
			} finally {
				urlConnection.disconnect();
				networkCommon.closeResource(in);
			}
		} catch (Exception e) {
			IMLog.debug("InMobiLTVPSDK_1.1.0", "Exception Pinging", e);
		}

	}

	/**
	 * Builds payload=<URL-encoded events>&app_id=<id>, with the app id appended unencoded.
	 */
	private String buildPingQuery(String eventsList, String appId) {
		StringBuilder sb = new StringBuilder();
		if (eventsList != null) {
			sb.append("payload");
			sb.append("=").append(
					IMNetworkCommon.getURLEncoded(eventsList));
		}
		if (appId != null) {
			sb.append("&").append("app_id")
					.append("=").append(appId);
		}
		return sb.toString();
	}

}
