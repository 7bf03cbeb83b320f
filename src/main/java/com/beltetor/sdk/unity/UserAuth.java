package com.beltetor.sdk.unity;

import android.util.Log;

import com.beltetor.sdk.GetJarContext;
import com.beltetor.sdk.User;
import com.beltetor.sdk.listener.EnsureUserAuthListener;
import com.beltetor.sdk.utilities.Constants;
import com.beltetor.sdk.utilities.StringUtility;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * Thin wrapper around {@link com.beltetor.sdk.UserAuth} class, 
 * meant to be called from the Unity C# native library
 * 
 */
public class UserAuth {
	
	/**
	 * This static handle is shared by every UserAuth instance, so at most one ensureUser request
	 * is pending in the whole process.
	 */
	private static Future<User> _UserAuthHandle = null;
	private static Object _UserAuthHandleLock = new Object();
	private final com.beltetor.sdk.UserAuth _wrappedUserAuth;
	
	/**
	 * @param getJarContextId
	 * 		The context ID of the {@link com.beltetor.sdk.GetJarContext} instance that this
	 * 		object will use
	 */
	public UserAuth(final String getJarContextId) {
		com.beltetor.sdk.UserAuth userAuth = null;
		
		try {
			Log.i(Constants.TAG, "Unity.UserAuth: constructor START");
			
			if (StringUtility.isNullOrEmpty(getJarContextId)) {
				throw new IllegalArgumentException("'getJarContextId' cannot be NULL or empty");
			}
			
			// Get the context from the currently active GetJarManager
			final GetJarContext getJarContext =
				com.beltetor.sdk.GetJarManager.retrieveContext(getJarContextId);
			
			userAuth = new com.beltetor.sdk.UserAuth(getJarContext);
			
			Log.i(Constants.TAG, String.format("Unity.UserAuth: constructor succeeded for GetJarContext ID '%1$s'", 
				getJarContext.getGetJarContextId()));
						
		} catch (Exception e) {
			Log.e(Constants.TAG, "Unity.UserAuth: constructor failed", e);
		} finally {
			this._wrappedUserAuth = userAuth;
			
			Log.i(Constants.TAG, "Unity.UserAuth: constructor DONE");
		}
	}
	
	/**
	 * Asynchronously ensures the current user has been authenticated and authorized.  If an
	 * ensureUser() call is already pending this returns without posting a message.
	 * <p>
	 * When authentication completes, a JSON object string is sent to the given GameObject
	 * method if a user was returned, otherwise the empty string is sent
	 * 
	 * @param title
	 * 		Specifies the branding title to request the user UI based on
	 * 
	 * @param gameObjectName
	 * 		The GameObject which contains the method to send
	 * 
	 * @param methodName
	 * 		The method to send if this is a C# GameObject
	 */
	public void ensureUser(final String title, final String gameObjectName, final String methodName) {		
		try {
			Log.i(Constants.TAG, "Unity.UserAuth: ensureUser() START");
			
			if (StringUtility.isNullOrEmpty(methodName)) {
				throw new IllegalArgumentException("'methodName' cannot be NULL or empty");
			}
			
			if (StringUtility.isNullOrEmpty(gameObjectName)) {
				throw new IllegalArgumentException("'gameObjectName' cannot be NULL or empty");
			}
			
			// Double-checked locking: the unsynchronized read is only a fast path, and the check
			// is repeated under the lock.
			if (null == UserAuth._UserAuthHandle) {
				synchronized(UserAuth._UserAuthHandleLock) {
					if (null == UserAuth._UserAuthHandle) {
						
						// Asynchronously ensure the user's authed
						UserAuth._UserAuthHandle = this._wrappedUserAuth.ensureUserAsync(title, new EnsureUserAuthListener() {
							@Override
							public void userAuthCompleted(final User user) {
								String jsonUser = "";
								
								try {
									if (null != user) {
										// The user's fields are not serialized; any non-null user
										// produces "{}", and a null user produces the empty
										// string.
										jsonUser = new JSONObject().toString();
									}
									
									Log.i(Constants.TAG, String.format("Unity.UserAuth: ensureUser() userAuthCompleted() "
										+ "calling UnitySendMessage(gameObjectName:%1$s, methodName:%2$s, jsonUser:%3$s)", 
										gameObjectName,
										methodName,
										jsonUser));
									
									// Allow a new ensureUser() call once this one has completed. The lock
									// waits for the handle to be stored when this runs before
									// ensureUserAsync has returned.
									synchronized(UserAuth._UserAuthHandleLock) {
										if (null != UserAuth._UserAuthHandle) {
											UserAuth._UserAuthHandle = null;
										}
									}
								} catch (Exception e) {
									Log.e(Constants.TAG, "Unity.UserAuth: ensureUser() userAuthCompleted() failed", e);
								} finally {
									try {
										// Sending from finally means Unity gets a reply even when
										// logging or clearing the handle throws.
										UnityPlayer.UnitySendMessage(gameObjectName, methodName, jsonUser);
									} catch (Exception e) {
										Log.e(Constants.TAG, "Unity.UserAuth: ensureUser() userAuthCompleted() UnitySendMessage() failed", 
											e);
									}
								}
							}
						});
					}
				}
		    }
		} catch (Exception e) {
			// An exception thrown by ensureUserAsync leaves the handle null, so the next call can
			// try again.
			Log.e(Constants.TAG, "Unity.UserAuth: ensureUser() failed", e);
			
			// Return an empty string rather than NULL
			UnityPlayer.UnitySendMessage(gameObjectName, methodName, "");
		} finally {
			Log.i(Constants.TAG, "Unity.UserAuth: ensureUser() DONE");
		}
	}
}
