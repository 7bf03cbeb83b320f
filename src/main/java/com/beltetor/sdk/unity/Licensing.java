package com.beltetor.sdk.unity;

import android.util.Log;

import com.beltetor.sdk.GetJarContext;
import com.beltetor.sdk.License;
import com.beltetor.sdk.listener.AcquireUnmanagedProductLicenseListener;
import com.beltetor.sdk.listener.GetUnmanagedProductLicensesListener;
import com.beltetor.sdk.listener.IsUnmanagedProductLicensedListener;
import com.beltetor.sdk.utilities.Constants;
import com.beltetor.sdk.utilities.StringUtility;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Thin wrapper around {@link com.beltetor.sdk.Licensing} class, 
 * meant to be called from the Unity C# native library
 * 
 */
public class Licensing {
	
	private final com.beltetor.sdk.Licensing _wrappedLicensing;
	
	private String licenseToJSONStr(final License license) {
		// An empty string, never null, is the value handed to Unity when the license is null or
		// could not be converted.
		final JSONObject jsonObj = licenseToJSONObj(license);
		
		return ((null != jsonObj) ? jsonObj.toString() : "");
	}
	
	private JSONObject licenseToJSONObj(final License license) {
		
		JSONObject jsonObj = null;
		
		if (null != license) {
			try {
				jsonObj = new JSONObject();
				
				jsonObj.put("itemId", license.getItemId());
				// Any null among these getters throws; that exception is caught below and the
				// partly filled object is still returned, so callers may see a JSON object that
				// lacks some fields.
				jsonObj.put("licenseScope", license.getLicenseScope().name());
				// Times are sent as epoch milliseconds from Date.getTime(), so the C# side has to
				// convert them itself.
				jsonObj.put("lastCheckedTime", license.getLastCheckedTime().getTime());
				jsonObj.put("modificationTime", license.getModificationTime().getTime());
				jsonObj.put("creationTime", license.getCreationTime().getTime());
			} catch (Exception e) {
				Log.e(Constants.TAG, "licenseToJSONObj() failed", e);
			}
		}
		
		return jsonObj;
	}
	
	/**
	 * A null list gives the empty string, while an empty list gives "[]", so the receiver can tell
	 * "no list" apart from "no licenses".
	 */
	private String licensesToJSONStr(final List<License> licenses) {
		String result = "";
		
		try {
			if (null != licenses) {
				final JSONArray jsonArr = new JSONArray();
				
				for (final License license : licenses) {
					final JSONObject jsonObj = licenseToJSONObj(license);
					
					// A null license in the list is skipped rather than being written as a JSON
					// null, so the array can be shorter than the input list.
					if (null != jsonObj) {
						jsonArr.put(jsonObj);
					}
				}
				
				result = jsonArr.toString();
			}
		} catch(Exception e) {
			Log.e(Constants.TAG, "licenseToJSON() failed", e);
		}
		
		return result;
	}
	
	/**
	 * Instantiates an object which wraps a {@link com.beltetor.sdk.Licensing} instance
	 * 
	 * @param getJarContextId
	 * 		The context ID of the {@link com.beltetor.sdk.GetJarContext} instance that this
	 * 		object will use
	 */
	public Licensing(final String getJarContextId) {
		// The field is final and is assigned only in the finally block, so every exit path assigns
		// it exactly once; after any failure it stays null.
		com.beltetor.sdk.Licensing licensing = null;
		
		try {
			Log.i(Constants.TAG, "Unity.Licensing: constructor START");
			
			if (StringUtility.isNullOrEmpty(getJarContextId)) {
				throw new IllegalArgumentException("'getJarContextId' cannot be NULL or empty");
			}
			
			// Get the context from the currently active GetJarManager
			final GetJarContext getJarContext =
				com.beltetor.sdk.GetJarManager.retrieveContext(getJarContextId);
			
			// If the context lookup failed, getGetJarContextId() below throws, the catch logs it,
			// and the wrapped instance stays null.
			licensing = new com.beltetor.sdk.Licensing(getJarContext);
			
			Log.i(Constants.TAG, String.format("Unity.Licensing: constructor succeeded for GetJarContext ID '%1$s'", 
				getJarContext.getGetJarContextId()));
						
		} catch (Exception e) {
			Log.e(Constants.TAG, "Unity.Licensing: constructor failed", e);
		} finally {
			this._wrappedLicensing = licensing;
			
			Log.i(Constants.TAG, "Unity.Licensing: constructor DONE");
		}
	}
	
	/**
	 * Asynchronously tests whether a user/device is licensed to consume/use the item specified.
	 * The result is sent to the given GameObject method as "true" or "false", or as the empty
	 * string if the result is unknown or the call failed
	 * 
	 * @param itemId
	 * 		The ID of the item to test licensing for
	 * 
	 * @param gameObjectName
	 * 		The GameObject which contains the method to send
	 * 
	 * @param methodName
	 * 		The method to send if this is a C# GameObject
	 */
	public void isUnmanagedProductLicensed(final String itemId, 
										   final String gameObjectName,
										   final String methodName) {

		try {
			Log.i(Constants.TAG, "Unity.Licensing: isUnmanagedProductLicensed() START");
			
			if (StringUtility.isNullOrEmpty(itemId)) {
				throw new IllegalArgumentException("'itemId' cannot be NULL or empty");
			}
			
			if (StringUtility.isNullOrEmpty(methodName)) {
				throw new IllegalArgumentException("'methodName' cannot be NULL or empty");
			}
			
			if (StringUtility.isNullOrEmpty(gameObjectName)) {
				throw new IllegalArgumentException("'gameObjectName' cannot be NULL or empty");
			}
			
			// When the constructor failed, _wrappedLicensing is null and this call throws; the
			// catch then reports the failure to Unity as the empty string.
			this._wrappedLicensing.isUnmanagedProductLicensedAsync(itemId, new IsUnmanagedProductLicensedListener() {
				
				@Override
				public void isUnmanagedProductLicensedEvent(String itemId, Boolean isLicensed) {
					// A null result is sent as the empty string, so Unity receives "true", "false"
					// or "".
					final String message = (null == isLicensed) ? "" : Boolean.toString(isLicensed);
					
					UnityPlayer.UnitySendMessage(gameObjectName, methodName, message);
				}
			});
		} catch (Exception e) {
			// Even when validation fails because gameObjectName or methodName is empty, this still
			// calls UnitySendMessage with those same values.
			Log.e(Constants.TAG, "Unity.Licensing: isUnmanagedProductLicensed() failed", e);
			
			// Return an empty string rather than NULL
			UnityPlayer.UnitySendMessage(gameObjectName, methodName, "");
		} finally {
			Log.i(Constants.TAG, "Unity.Licensing: isUnmanagedProductLicensed() DONE");
		}
	}
	
	/**
	 * Asynchronously acquires a license to consume/use the item specified.  The resulting
	 * license is sent to the given GameObject method as a stringified JSON object, or as the
	 * empty string if no license was returned or the call failed
	 * 
	 * @param itemId
	 * 		The itemId of the item to acquire a license for
	 * 
	 * @param licenseScopeStr
	 * 		Specifies the scope of the license required: 'USER', 'PLATFORM' or 'DEVICE'
	 * 
	 * @param gameObjectName
	 * 		The GameObject which contains the method to send
	 * 
	 * @param methodName
	 * 		The method to send if this is a C# GameObject
	 */
	public void acquireUnmanagedProductLicense(final String itemId, 
			                                   final String licenseScopeStr, 
			                                   final String gameObjectName,
			                                   final String methodName) {
		
		try {
			Log.i(Constants.TAG, "Unity.Licensing: acquireUnmanagedProductLicense() START");
			
			if (StringUtility.isNullOrEmpty(itemId)) {
				throw new IllegalArgumentException("'itemId' cannot be NULL or empty");
			}
			
			if (StringUtility.isNullOrEmpty(methodName)) {
				throw new IllegalArgumentException("'methodName' cannot be NULL or empty");
			}
			
			if (StringUtility.isNullOrEmpty(gameObjectName)) {
				throw new IllegalArgumentException("'gameObjectName' cannot be NULL or empty");
			}
			
			if (StringUtility.isNullOrEmpty(licenseScopeStr)) {
				throw new IllegalArgumentException("'licenseScopeStr' cannot be NULL or empty");
			}
			
			License.LicenseScope licenseScopeEnum;
			
			try {
				// valueOf is case-sensitive and needs the exact constant name, so "user" is
				// rejected while "USER" is accepted.
				licenseScopeEnum = License.LicenseScope.valueOf(licenseScopeStr);
			} catch (Exception e) {
				// The original exception is dropped here and only the allowed names are reported.
				throw new IllegalArgumentException("'licenseScopeStr' must be one of 'USER', "
										    		+ "'PLATFORM', or 'DEVICE'");
			}
			
			this._wrappedLicensing.acquireUnmanagedProductLicenseAsync(itemId, 
																	   licenseScopeEnum,
																	   new AcquireUnmanagedProductLicenseListener() {
				
				@Override
				public void acquireUnmanagedProductLicenseEvent(final License license) {
					// The callback can send the empty string when the license is null or could not
					// be serialized.
					UnityPlayer.UnitySendMessage(gameObjectName, methodName, licenseToJSONStr(license));
				}
			});
		} catch (Exception e) {
			Log.e(Constants.TAG, "Unity.Licensing: acquireUnmanagedProductLicense() failed", e);
			
			// Return an empty string rather than NULL
			UnityPlayer.UnitySendMessage(gameObjectName, methodName, "");
		} finally {
			Log.i(Constants.TAG, "Unity.Licensing: acquireUnmanagedProductLicense() DONE");
		}
	}
	
	/**
	 * Asynchronously gets the unmanaged product licenses for the current user/device for the
	 * itemIds specified.  The licenses are sent to the given GameObject method as a stringified
	 * JSON array, or as the empty string if no list was returned or the call failed
	 * 
	 * @param itemIds
	 * 		An array of itemId strings
	 * 
	 * @param gameObjectName
	 * 		The GameObject which contains the method to send
	 * 
	 * @param methodName
	 * 		The method to send if this is a C# GameObject
	 */
	public void getUnmanagedProductLicenses(final String[] itemIds,
                                            final String gameObjectName,
                                            final String methodName) {
		try {
			Log.i(Constants.TAG, "Unity.Licensing: getUnmanagedProductLicenses() START");
			
			// An array of length zero is rejected here rather than forwarded, so the async call
			// always receives at least one id.
			if ((null == itemIds) || (0 >= itemIds.length)) {
				throw new IllegalArgumentException("'itemIds' cannot be NULL or empty");
			}
			
			if (StringUtility.isNullOrEmpty(methodName)) {
				throw new IllegalArgumentException("'methodName' cannot be NULL or empty");
			}
			
			if (StringUtility.isNullOrEmpty(gameObjectName)) {
				throw new IllegalArgumentException("'gameObjectName' cannot be NULL or empty");
			}

			this._wrappedLicensing.getUnmanagedProductLicensesAsync(itemIds, new GetUnmanagedProductLicensesListener() {
				@Override
				public void getUnmanagedProductLicensesEvent(List<License> licenses) {
					// The result can be "" when the list is null, "[]" when it is empty, or an
					// array that leaves out any licenses that failed to convert.
					UnityPlayer.UnitySendMessage(gameObjectName, methodName, licensesToJSONStr(licenses));
				};
			});
		} catch (Exception e) {
			Log.e(Constants.TAG, "Unity.Licensing: getUnmanagedProductLicenses() failed", e);
			
			// Return an empty string rather than NULL
			UnityPlayer.UnitySendMessage(gameObjectName, methodName, "");
		} finally {
			Log.i(Constants.TAG, "Unity.Licensing: getUnmanagedProductLicenses() DONE");
		}
	}
}
