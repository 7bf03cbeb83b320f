/*
 * Fetches an ad action from the server and turns its XML reply into an IMAppEngageActionPrivate.
 * requestAction runs on a new thread. buildActionQuery assembles the form body from device, app
 * and slot data, and IMNetworkCommon posts it to the action URL taken from IMPingQueue.
 * readActionResponse checks for HTTP 200 and buffers the body, then parseActionXml fills the
 * action object. The Activity passed to the constructor is kept for the orientation lookup, and
 * its application context serves the other device queries.
 */
package com.inmobi.ltvp.net;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.inmobi.commons.internal.IMLog;
import com.inmobi.commons.internal.InternalSDKUtil;
import com.inmobi.ltvp.actions.IMLTVPAction;
import com.inmobi.ltvp.actions.IMLTVPCallback;
import com.inmobi.ltvp.container.IMAppEngageActionPrivate;
import com.inmobi.ltvp.util.IMAppUtils;
import com.inmobi.ltvp.util.IMPingQueue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class IMAppEngageNetwork {
	private Context context = null;
	/**
	 * Used only to produce a fresh u-id-key value for each action query.
	 */
	private Random random = null;
	/**
	 * Needed for the WindowManager and display metrics read in getDeviceOrientation.
	 */
	private Activity activity = null;

	public IMAppEngageNetwork(Activity activity) {
		random = new Random();
		this.activity = activity;
		context=activity.getApplicationContext();
	}

	/**
	 * Requests an action from the server on a background thread. The result
	 * is sent back through the given HttpRequestCallback.
	 * 
	 * @param callback
	 *            receives the action or the error code
	 * @param appId
	 *            is the application id
	 * @param slotId
	 *            is the slot id
	 * @param map
	 *            holds the supported action callbacks by name
	 */
	public void requestAction(final IMNetworkCommon.HttpRequestCallback callback,
			final String appId, final String slotId,
			final Map<String, IMLTVPCallback> map) {
		// The callback runs on this worker thread, not the caller's. It gets code 0 with the
		// parsed action on success, or code 1 with an IMErrorCode otherwise.
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection urlConnection = null;
				try {
					IMLog.debug("InMobiLTVPSDK_1.1.0", "Action URL: "
							+ IMPingQueue.getInstance().getActionUrl());
					String query = buildActionQuery(context, appId, slotId, map);
					IMLog.debug("InMobiLTVPSDK_1.1.0", query);
					IMNetworkCommon networkCommon = new IMNetworkCommon();
					urlConnection = networkCommon.setupConnection(IMPingQueue
							.getInstance().getActionUrl());
					networkCommon.postData(urlConnection, query);
					IMAppEngageActionPrivate action = readActionResponse(networkCommon,
							urlConnection);
					callback.notifyResult(0, action);
				} catch (Exception e) {
					Log.d("InMobiLTVPSDK_1.1.0", "Exception Retriving Action");
					// parseActionXml signals an XML reply with no action element by throwing an
					// exception whose message is exactly NO_FILL. Every other failure, including a
					// non-200 status, is reported as NETWORK_ERROR.
					if (e != null && "NO_FILL".equals(e.getMessage())) {
						callback.notifyResult(1,
								IMLTVPAction.IMErrorCode.NO_FILL);
					} else {
						callback.notifyResult(1,
								IMLTVPAction.IMErrorCode.NETWORK_ERROR);
					}
				}
			}
		}.start();
	}

	private IMAppEngageActionPrivate readActionResponse(
			IMNetworkCommon networkCommon, HttpURLConnection urlConnection)
			throws Exception {
		BufferedReader in = null;
		IMAppEngageActionPrivate actionPrivate = null;
		IMLog.debug("InMobiLTVPSDK_1.1.0", "Http Status Code: "
				+ urlConnection.getResponseCode());
		// A non-200 status disconnects and throws here, before the try block, so the finally below
		// is not reached in that case.
		if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			Log.v("InMobiLTVPSDK_1.1.0", "Invalid Request. ");
			urlConnection.disconnect();
			throw new Exception("Server did not return 200");
		}
		try {
			in = new BufferedReader(new InputStreamReader(
					urlConnection.getInputStream(), "UTF-8"));
			String line;
			StringBuilder response = new StringBuilder();
			// readLine strips line endings, so a newline is put back after each line. The whole
			// body is buffered as a string so it can be logged before parsing.
			while ((line = in.readLine()) != null) {
				response.append(line).append("\n");
			}
			String resp = response.toString();
			IMLog.debug("InMobiLTVPSDK_1.1.0", "Action Response: " + resp);
			BufferedReader xmlBr = new BufferedReader(
					new InputStreamReader(new ByteArrayInputStream(
							resp.getBytes()), "UTF-8"));
			actionPrivate = parseActionXml(xmlBr);
		} finally {
			urlConnection.disconnect();
			networkCommon.closeResource(in);
		}
		return actionPrivate;
	}

	private IMAppEngageActionPrivate parseActionXml(BufferedReader xmlBr)
			throws Exception {
		IMLog.debug("InMobiLTVPSDK_1.1.0", "Doing XML parsing");
		IMAppEngageActionPrivate appEngageActionPrivate = new IMAppEngageActionPrivate();
		XmlPullParserFactory factory;
		// tag names the element whose text is being read and is cleared at each end tag.
		// Whitespace between elements is therefore not stored against any field.
		String tag = null;
		String key = null;
		// Reset at every start tag, so the text of one element never carries into the next.
		String text = "";
		boolean hasAction = false;
		factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(xmlBr);
		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				tag = xpp.getName();
				text = "";
				if (tag != null && tag.equalsIgnoreCase("action")) {
					// Any action element, even one without a type attribute, lets parsing succeed.
					// If none appears, the method ends with the NO_FILL exception.
					appEngageActionPrivate.setActionType(xpp
							.getAttributeValue(null, "type"));
					hasAction = true;
				}
				if (tag != null && tag.equalsIgnoreCase("param")) {
					// The param key is remembered so that the element's text can be matched
					// against nwid below.
					key = xpp.getAttributeValue(null, "key");
				}
				if (tag != null && tag.equalsIgnoreCase("slot")) {
					appEngageActionPrivate
							.setBannerWidth(xpp
									.getAttributeValue(null, "w"));
					appEngageActionPrivate
							.setBannerHeight(xpp
									.getAttributeValue(null, "h"));
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				tag = null;
			} else if (XmlPullParser.CDSECT == eventType) {
				// CDATA content is stored whole, and a later CDATA section replaces an earlier
				// one.
				appEngageActionPrivate.setCdataBlock(xpp.getText());
			} else if (eventType == XmlPullParser.TEXT || eventType == XmlPullParser.ENTITY_REF) {
				// nextToken gives an entity reference such as &amp; as its own event, so the pieces
				// of an element's text are joined before they are stored.
				text += xpp.getText();
				// The setter runs for every text piece with the text joined so far, so after the
				// element's last piece it holds the complete value. For example, a gs element
				// holding a&amp;b is set to a, then a&, then a&b.
				if (tag != null
						&& tag.equalsIgnoreCase("gs"))
					appEngageActionPrivate.setGsUrl(text);
				else if (tag != null
						&& tag.equalsIgnoreCase("gf"))
					appEngageActionPrivate.setGfUrl(text);
				else if (tag != null
						&& tag.equalsIgnoreCase("i"))
					appEngageActionPrivate.setIUrl(text);
				else if (tag != null
						&& tag.equalsIgnoreCase("c"))
					appEngageActionPrivate.setCUrl(text);
				else if (tag != null
						&& tag.equalsIgnoreCase("param")
						&& key.equalsIgnoreCase("nwid")) {
					// Parsing and Storing network id if it is available.
					appEngageActionPrivate.setNetworkId(text);
				}
			}
			// nextToken, unlike next, reports CDATA sections and entity references as separate
			// events, and the branches above rely on that.
			eventType = xpp.nextToken();
		}
		if (!hasAction) {
			throw new Exception("NO_FILL");
		}
		return appEngageActionPrivate;
	}

	private String buildActionQuery(Context context, String appId,
			String slotId, Map<String, IMLTVPCallback> map) {
		// Building the action query
		StringBuilder query = new StringBuilder();
		query.append("app_id");
		query.append("=").append(appId);
		// uid is added only when a device id is available. The same id is also passed to getUIDMap
		// below.
		if (IMAppUtils.getUDID(context) != null) {
			query.append("&").append("uid").append("=")
					.append(IMAppUtils.getUDID(context));
		}
		// add u-id-key
		query.append("&").append("u-id-key")
				.append("=");
		// Each request gets a new random int, which may be negative such as -42. It is sent as
		// u-id-key and also passed to getUIDMap as its key, so both values in one query belong
		// together.
		String uidKey=Integer.toString(random.nextInt());
		query.append(uidKey);
		
		if (InternalSDKUtil.getUIDMap(null, null,
				IMAppUtils.getUDID(context), null, 2, uidKey) != null) {
			// Only the u-id-map value is URL-encoded here; the other values are appended as they
			// are.
			query.append("&").append("u-id-map")
					.append("=")
					.append(IMNetworkCommon.getURLEncoded(InternalSDKUtil.getUIDMap(null, null,
							IMAppUtils.getUDID(context), null, 2, uidKey)));
		}
		query.append("&").append("u-key-ver")
		.append("=").append("1");

		query.append("&").append("slot_id")
		.append("=").append(slotId);
		// do is 1 when the effective rotation is 0 or 180 degrees and 0 otherwise, as worked out
		// in getDeviceOrientation.
		query.append("&").append("do").append("=")
				.append(getDeviceOrientation());
		if (IMAppUtils.getAppVersion(context) != null) {
			query.append("&").append("av").append("=")
					.append(IMAppUtils.getAppVersion(context));
		}
		query.append("&").append("sv").append("=")
				.append("1.0.0");
		query.append("&").append("sw")
				.append("=")
				.append(IMAppUtils.getScreenWidth(context));
		query.append("&").append("sh")
				.append("=")
				.append(IMAppUtils.getScreenHeight(context));
		query.append("&").append("sd").append("=")
				.append(IMAppUtils.getDeviceDensity(context));
		// sa lists the supported action names, which are the keys of the callback map.
		query.append("&").append("sa")
				.append("=").append(joinMapKeys(map));
		query.append("&").append("locale").append("=")
				.append(Locale.getDefault().toString());
		return query.toString();
	}

	/**
	 * Returns "1" when the effective rotation is ROTATION_0 or ROTATION_180, and "0" for the other
	 * two rotations.
	 */
	private String getDeviceOrientation() {
		String orientation = "0";
		WindowManager wm = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		int displayRotation = InternalSDKUtil.getDisplayRotation(wm
				.getDefaultDisplay());
		boolean isTablet = InternalSDKUtil.getWhetherTablet(displayRotation,
				activity.getResources().getDisplayMetrics().widthPixels,
				activity.getResources().getDisplayMetrics().heightPixels);
		// tablets report rotation shifted by one step
		if (isTablet) {
			// On a tablet the rotation is advanced one quarter turn, with 270 wrapping to 0. A
			// tablet at ROTATION_270 becomes ROTATION_0 and reports 1; one at ROTATION_0 becomes
			// ROTATION_90 and reports 0.
			displayRotation++;
			if (displayRotation > Surface.ROTATION_270)
				displayRotation = Surface.ROTATION_0;
		}
		if (displayRotation == Surface.ROTATION_0
				|| displayRotation == Surface.ROTATION_180) {
			orientation = "1";
		}
		return orientation;
	}

	/**
	 * Joins the keys with commas in the map's iteration order, so keys a and b give a,b. A null or
	 * empty map gives an empty string, and the index counter decides where commas go.
	 */
	private String joinMapKeys(Map<String, IMLTVPCallback> map) {
		StringBuilder str = new StringBuilder();
		int index = 0;
		if (map != null) {
			Iterator<String> itr = map.keySet().iterator();
			while (itr.hasNext()) {
				if (index != 0) {
					str.append(",");
				}
				str.append(itr.next());
				index++;
			}
		}
		if (index > 0)
			return str.toString();
		else
			return "";
	}

}
