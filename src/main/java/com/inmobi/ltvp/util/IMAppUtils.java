/*
 * Holds process-wide SDK state in static fields: a saved Context, a start flag, and upload limits.
 * updateConfigFromServer can replace the limits' defaults by fetching a key=value list on a
 * background thread and handing it to applyConfig. The limit getters and applyConfig lock the same
 * class monitor, so a reader never sees half an update. The class also supplies the device and app
 * lookups that PayloadBuilder puts in its session block, enum-to-code converters,
 * attribute-map-to-JSON conversion bounded by those limits, and a blocking HTTP GET ping.
 */
package com.inmobi.ltvp.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

import com.inmobi.commons.internal.IMLog;
import com.inmobi.commons.internal.InternalSDKUtil;
import com.inmobi.ltvp.events.IMLTVPEvents;
import com.inmobi.ltvp.net.IMNetworkCommon;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class IMAppUtils {
	public static final String BUILD_VERSION = "1.1.0";
	public static final String APPENGAGE_LOGGING_TAG = "LTVPSDK_"+ BUILD_VERSION;
	private static Context context;
	private static boolean startHandle = false;

	private static long maxDbCount = 1000;
	private static String maxEvents="100";

	/**
	 * In milliseconds; the server's "timeinterval" value is in seconds and is multiplied by 1000.
	 */
	private static long timeInterval = 3000;
	
	private static int paramsCount = 100;
	private static int maxParamsKey = 20;
	private static int maxString = 50;

	/**
	 * Never assigned in this class, so getUDID derives the id on every call.
	 */
	private static String udid = null;
	
	public static String WEBVIEW_USERAGENT;

	public static void setContext(Context c) {
		context = c;
	}

	public static Context getContext() {
		return context;
	}

	public static synchronized void setStartHandle(boolean start) {
		startHandle = start;
	}

	public static synchronized boolean getStartHandle() {
		return startHandle;
	}

	/**
	 * Unrecognized keys are ignored. A value that fails to parse throws NumberFormatException out
	 * of here and leaves the keys already applied in place; HashMap iteration order decides which
	 * those are. Example: timeinterval=5 sets 5000 ms, while maxevents is kept as text.
	 */
	private static synchronized void applyConfig(Map<String, String> map){
		Iterator<String> it = map.keySet().iterator();
		String key = null;
		while(it.hasNext()){
			key = it.next();
			if(key.equals("timeinterval")){
				timeInterval = Long.parseLong(map.get(key)) * 1000;
				continue;
			}
			if(key.equals("paramscount")){
				paramsCount = Integer.parseInt(map.get(key));
				continue;
			}
			if(key.equals("maxparamskey")){
				maxParamsKey = Integer.parseInt(map.get(key));
				continue;
			}
			if(key.equals("maxstring")){
				maxString = Integer.parseInt(map.get(key));
				continue;
			}
			if(key.equals("maxevents")){
				maxEvents = map.get(key);
				continue;
			}
			if(key.equals("maxdbcount")){
				maxDbCount = Long.parseLong(map.get(key));
				continue;
			}
		}

	}
	
	public static synchronized long getMaxdbcount() {
		return maxDbCount;
	}

	public static synchronized String getMaxevents() {
		return maxEvents;
	}

	public static synchronized int getMaxstring() {
		return maxString;
	}

	public static synchronized int getMaxparamskey() {
		return maxParamsKey;
	}

	public static synchronized int getParamscount() {
		return paramsCount;
	}


	public static synchronized long getTimeinterval() {
		return timeInterval;
	}
	
	/**
	 * Any failure, including a label that fails the cast to String, yields null, which the session
	 * builder treats as absent.
	 */
	public static String getApplicationName(Context context) { 
		ApplicationInfo applicationInfo; 
		String title=null;
		try { 
			PackageManager packageManager = context.getPackageManager(); 
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), 0); 
			title = (String) packageManager.getApplicationLabel(applicationInfo); 
		} catch (Exception e) { 
			title = null;
		} 
		return title; 
	} 
	
	public static String getAppVersion(Context context) { 
		String versionName=null;
		try { 
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch(Exception e) {
			versionName = null;
		}
		
		return versionName; 
	} 	
	
	/**
	 * Prefers the network country code. When that is empty, it falls back to the locale's country,
	 * lowercased with Locale.ENGLISH so the result does not depend on the device language.
	 */
	public static String getCountryISO(Context context) {
		TelephonyManager tmanager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String iso = tmanager.getNetworkCountryIso();
		if(iso.equals("")) {
			Configuration config = context.getResources().getConfiguration();
			iso = config.locale.getCountry().toLowerCase(Locale.ENGLISH);
		}
		return iso;
	}
	
	/**
	 * Returns null when the map has more than paramsCount entries, when no key passes the length
	 * filter, or on any exception. Keys must be 1 to maxParamsKey - 1 characters long: with the
	 * default 20, a 19-character key is kept and a 20-character key is dropped. maxString is not
	 * applied to values here.
	 */
	public static String convertToJSON(Map<String,String> attributeMap){
		JSONObject json = null;
		if(attributeMap.size() <= IMAppUtils.getParamscount()){
			try{
				json = new JSONObject();
				String key = null;
				Iterator<String> it = attributeMap.keySet().iterator();
				while(it.hasNext()){
					key = it.next();
					if((key.length() > 0) && (key.length() < IMAppUtils.getMaxparamskey())){
						json.put(key, attributeMap.get(key));
					}
				}
				if(json.length() > 0) {
					return json.toString();
				} else {
					return null;
				}
			}catch (Exception e) {}
		}
		return null;
	}
	
	/**
	 * Maps COMPLETED, FAILED and CANCELED to "1", "2" and "3"; any other value, including null,
	 * gives null.
	 */
	public static String convertLevelStatus(IMLTVPEvents.IMSectionStatus status) {
		String statusId = null;
		if(status == IMLTVPEvents.IMSectionStatus.COMPLETED) {
			statusId = "1";
		}
		else if(status == IMLTVPEvents.IMSectionStatus.FAILED) {
			statusId = "2";
		}
		else if(status == IMLTVPEvents.IMSectionStatus.CANCELED) {
			statusId = "3";
		}
		return statusId;
	}

	/**
	 * Maps CONSUMABLE, DURABLE and PERSONALIZATION to "1", "2" and "3"; anything else, including
	 * null, gives null.
	 */
	public static String convertItemType(IMLTVPEvents.IMItemType itemType) {
		String typeId = null;
		if(itemType == IMLTVPEvents.IMItemType.CONSUMABLE) {
			typeId = "1";
		}
		else if(itemType == IMLTVPEvents.IMItemType.DURABLE) {
			typeId = "2";
		}
		else if(itemType == IMLTVPEvents.IMItemType.PERSONALIZATION) {
			typeId = "3";
		}
		return typeId;
	}
	
	public static String getScreenWidth(Context context)
	{
		// Returns the pixel count as decimal text, e.g. 1080 becomes "1080".
		return ""+context.getResources().getDisplayMetrics().widthPixels;
	}

	public static String getScreenHeight(Context context)
	{
		return ""+context.getResources().getDisplayMetrics().heightPixels;
	}

	public static float getDeviceDensity(Context context) 
	{
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * get Unique Device Identifier
	 */
	public static String getUDID(Context context) {
		
		// When no id is cached, it is recomputed from the Android id on each call and is not
		// stored.
		if(udid == null )
			return InternalSDKUtil.getODIN1(InternalSDKUtil.getAndroidId(context));
		
		return udid;
	}
	
	/**
	 * Blocks the calling thread until the response code arrives. Failures are only logged, and the
	 * connection is released in finally on every path.
	 */
	public static void asyncPingInternal(final String urlString) {
		HttpURLConnection connection = null;
		try {
			// Undoes one level of encoding of the percent sign only: "a%2520b" becomes "a%20b".
			String ping = urlString.replaceAll("%25", "%");
			IMLog.debug(APPENGAGE_LOGGING_TAG, "Pinging URL: " + ping);
			URL url = new URL(ping);
			connection = (HttpURLConnection) url.openConnection();
			// Only a connect timeout is set; the request is actually sent by the getResponseCode
			// call below.
			connection.setConnectTimeout(20000);
			connection.setRequestMethod("GET");
		    if (null != IMAppUtils.WEBVIEW_USERAGENT) {
		    	connection.setRequestProperty("user-agent", IMAppUtils.WEBVIEW_USERAGENT);
		    }
			IMLog.debug(APPENGAGE_LOGGING_TAG, "Async Ping Connection Response Code: " + connection.getResponseCode());
		} catch (Exception e) {
			IMLog.debug(APPENGAGE_LOGGING_TAG, "Error doing async Ping. ", e);
		} finally {
			if(connection != null) {
				connection.disconnect();
			}
		}
	}
	
	/**
	 * Each call starts a new thread, with no guard against overlapping updates. On a 200 response
	 * the body is read line by line, newlines are removed, and the text is split on "&" and then
	 * "=". For example, "maxevents=50&timeinterval=10" sets maxEvents to "50" and timeInterval to
	 * 10000 ms. A non-200 status or a failure before applyConfig leaves the current values
	 * unchanged.
	 */
	public static void updateConfigFromServer(){
		new Thread(){
			@Override
			public void run(){
				BufferedReader reader = null;
		         HttpURLConnection con = null;
		         Map<String, String> map = new HashMap<String, String>();
		         try {
		        	 IMLog.debug(APPENGAGE_LOGGING_TAG, "Update URL: " + "http://config.example/iae-1.0-config/config");
		               URL url = new URL("http://config.example/iae-1.0-config/config");
		               con = (HttpURLConnection) url.openConnection();
		               con.setConnectTimeout(20000);
		               con.setRequestMethod("GET");

		               IMLog.debug(APPENGAGE_LOGGING_TAG, "Update Connection Response Code: " + con.getResponseCode());
		               
		               if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
			               reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			               StringBuilder serverString = new StringBuilder();
			               String line;

			               while ((line = reader.readLine()) != null) {
			                    serverString.append(line).append("\n");
			               }

			               String config = serverString.toString();
			               
			               
			               IMLog.debug(APPENGAGE_LOGGING_TAG, "Update string " + config);
			               
			               config = config.replaceAll("\n", "").trim();
			               String[] pairs = config.split("&");
			               for (int i = 0; i < pairs.length; i++) {
			                    String[] data = pairs[i].split("=");
			                    // A pair without "=" or with an empty value splits into one part
			                    // and is dropped; for "a=b=c" only "b" is kept as the value.
			                    if(data.length > 1 && data[0] != null && data[1] != null)
			                    {
				                    map.put(data[0], data[1]);
			                    }
			               }
			               // Applied once with the whole map, under the class lock, so the
			               // synchronized getters see either the old limits or the updated ones.
			               applyConfig(map);
		               } else {
		        		   IMLog.debug(APPENGAGE_LOGGING_TAG, "Update server did not return 200 ");

		               }
		         } catch (Exception e) {
		        	 IMLog.debug(APPENGAGE_LOGGING_TAG, "Error updating the config", e);
		         } finally {
		        	 new IMNetworkCommon().closeResource(reader);
		        	 if(con != null) {
		        		 con.disconnect();
		        	 }
		         }

				
			}
		}.start();
		
	}

}
