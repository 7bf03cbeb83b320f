package com.beltetor.sdk.unity;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.beltetor.sdk.GetJarContext;
import com.beltetor.sdk.utilities.Constants;
import com.beltetor.sdk.utilities.StringUtility;
import com.unity3d.player.UnityPlayer;

import java.util.Set;

/**
 * Wraps the core GetJarManager class for a unity (example) client
 */
public class GetJarManager {

   /**
    * Exposes com.beltetor.sdk.GetJarManager.createContext() across a JNI boundary
    *  
    * @param applicationToken The GetJar-assigned GUID associated with &lt;applicationId&gt; (in the AndroidManifest.xml) and your GetJar certificate file
    * @return A unique identifier for this GetJarContext. This value is required to use GetJarPage
    */
   public static String createContext(String applicationToken) {
      // Stays null unless the SDK call returns; the caller never sees an exception, since every
      // failure is caught below and reported only as a null return.
      String getJarContextId = null;
      try {
         // StringUtility.isNullOrEmpty rejects both null and "" before any SDK work starts, so no
         // context is created for a missing token.
         if (StringUtility.isNullOrEmpty(applicationToken)) {
            throw new IllegalArgumentException("'applicationToken' cannot be NULL or empty");
         }

         Log.i(Constants.TAG, String.format("Unity.GetJarManager: createContext() START [appToken:%1$s]", applicationToken));
         // The application context, not the activity, is handed to the SDK, so the new context
         // does not hold the current Unity activity.
         getJarContextId = com.beltetor.sdk.GetJarManager.createContext(applicationToken,
                                                                      UnityPlayer.currentActivity.getApplicationContext(),
                                                      new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
               // Any failure here, including a null bundle or a null value in it, is logged and
               // swallowed so the SDK's callback thread never sees an exception.
               try {
                  // Each bundle entry is only logged by class name; nothing is passed on to Unity
                  // from this receiver.
                  Set<String> keys = resultData.keySet();
                  Object callbackResult;
                  for (String key : keys) {
                     // A key mapped to null makes getClass() throw, which ends the loop early
                     // through the catch below.
                     callbackResult = resultData.get(key);
                     Log.i(Constants.TAG, String.format("Unity.GetJarManager: createContext() " +
                                            "onReceiveResult() callback from the GetJar SDK received [%1$s]", 
                           callbackResult.getClass().getName()));
                  }
               }
               catch (Exception ex) {
                  Log.e(Constants.TAG, "Unity.GetJarManager: createContext() onReceiveResult() failed", ex);
               }
            }
         }).getGetJarContextId();
         Log.i(Constants.TAG, "Unity.GetJarManager: createContext() DONE");
         
      } catch (Exception ex) {
         // Validation failures land here too, so an empty token yields null instead of an
         // IllegalArgumentException.
         Log.e(Constants.TAG, "Unity.GetJarManager: createContext() failed", ex);
      }
      return getJarContextId;
   }

   /**
    * Exposes com.beltetor.sdk.GetJarManager.createContext() across a JNI boundary
    * @param applicationToken The GetJar-assigned GUID associated with &lt;applicationId&gt; (in the AndroidManifest.xml) and your GetJar certificate file
    * @param encryptionKey The encryption key passed on to the SDK
    * @return A unique identifier for this GetJarContext. This value is required to use GetJarPage
    */
   public static String createContext(String applicationToken, String encryptionKey) {
      // Same contract as the one-argument overload: null is returned on any failure.
      String getJarContextId = null;
      try {
         if (StringUtility.isNullOrEmpty(applicationToken)) {
            throw new IllegalArgumentException("'applicationToken' cannot be NULL or empty");
         }
         
         // The key is checked only after the token, so when both are missing only the token error
         // is logged.
         if (StringUtility.isNullOrEmpty(encryptionKey)) {
            throw new IllegalArgumentException("'encryptionKey' cannot be NULL or empty");
         }

         Log.i(Constants.TAG, String.format("Unity.GetJarManager: createContext() START [appToken:%1$s]", applicationToken));
         getJarContextId = com.beltetor.sdk.GetJarManager.createContext(applicationToken,
                                                                      encryptionKey,
                                                                      UnityPlayer.currentActivity.getApplicationContext(),
                                                      new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
               // Exceptions from the bundle walk are logged here and do not reach the SDK.
               try {
                  Set<String> keys = resultData.keySet();
                  Object callbackResult;
                  for (String key : keys) {
                     callbackResult = resultData.get(key);
                     Log.i(Constants.TAG, String.format("Unity.GetJarManager: createContext() " +
                                            "onReceiveResult() callback from the GetJar SDK received [%1$s]", 
                           callbackResult.getClass().getName()));
                  }
               }
               catch (Exception ex) {
                  Log.e(Constants.TAG, "Unity.GetJarManager: createContext() onReceiveResult() failed", ex);
               }
            }
         }).getGetJarContextId();
         Log.i(Constants.TAG, "Unity.GetJarManager: createContext() DONE");
         
      } catch (Exception ex) {
         Log.e(Constants.TAG, "Unity.GetJarManager: createContext() failed", ex);
      }
      return getJarContextId;
   }

   /**
    * TEST METHOD: Used to test that passing an arbitrary Unity &quot;UnitySendMessage&quot; callback works 
    * 
    * @param gameObjectName The Unity game object that receives the messages
    * @param methodName The method on the game object that receives the messages
    */
   public static void unityInteropCallbackTest(final String gameObjectName, final String methodName) {
      try {
         Log.i(Constants.TAG, String.format("Unity.GetJarManager: unityInteropCallbackTest() START [gameObjectName:'%1$s' methodName:'%2$s']", 
                                                gameObjectName, methodName));
         
         // NOTE: this is a UNIT TEST METHOD, right now, so we're just calling UnityPlayer
         // directly to test the UnitySendMessage() mechanism... this call would be WRAPPED in more logic 
         // in an actual, useful method
         String jsonParam = "Data from an in-line GetJarSDKUnityWrapper callback";
         // First message is sent synchronously on the calling thread.
         UnityPlayer.UnitySendMessage(gameObjectName, methodName, jsonParam);
         
         // Demo using UnitySendMessage() from a background thread
         (new Thread(new Runnable() {
            public void run() {
               try {
                  Log.i(Constants.TAG, "Unity.GetJarManager: unityInteropCallbackTest() async work started");
                  // The two-second delay sets the async message apart from the inline one; an
                  // interrupt lands in the catch and skips the send.
                  Thread.sleep(2000);
                  
                  String jsonParam = "Data from an async GetJarSDKUnityWrapper callback";
                  UnityPlayer.UnitySendMessage(gameObjectName, methodName, jsonParam);
                  Log.i(Constants.TAG, "Unity.GetJarManager: unityInteropCallbackTest() async work finished");
               }
               catch (Exception ex) {
                  Log.e(Constants.TAG, "Unity.GetJarManager: unityInteropCallbackTest() async work failed", ex);
               }
            }
         }, "")).start();         
         Log.i(Constants.TAG, "Unity.GetJarManager: unityInteropCallbackTest() DONE");
      }
      catch (Exception ex) {
         Log.e(Constants.TAG, "Unity.GetJarManager: unityInteropCallbackTest() failed", ex);
      }
   }

   /**
    * TEST METHOD: Used to test that using the GetJarPage works through the wrapper 
    */
   public static void unityInteropUITest() {
      try {
         Log.i(Constants.TAG, "Unity.GetJarManager: unityInteropUITest() START");

         // Here we create a GetJarContext ...
         GetJarContext getJarContext = com.beltetor.sdk.GetJarManager.createContext("00000000-0000-0000-0000-000000000000",
                                                                                 UnityPlayer.currentActivity,
                                                    new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
               try {
                  Set<String> keys = resultData.keySet();
                  Object callbackResult;
                  for (String key : keys) {
                     callbackResult = resultData.get(key);
                     Log.i(Constants.TAG, String.format("Unity.GetJarManager: unityInteropUITest() " +
                                            "onReceiveResult() callback from the GetJar SDK received [%1$s]", 
                           callbackResult.getClass().getName()));
                  }
               }
               catch (Exception ex) {
                  Log.e(Constants.TAG, "Unity.GetJarManager: unityInteropUITest() onReceiveResult() failed", ex);
               }
            }
         });

         // ... which we use to create the core GetJarPage object and set a product on it ...
         com.beltetor.sdk.GetJarPage getJarPage = new com.beltetor.sdk.GetJarPage(getJarContext);
         // The amount 11 is a fixed test value for a consumable product.
         getJarPage.setConsumableProduct("unityTestProductId", "unityTestProductName", "unityTestProductDescription", 11);

         // ... after which we get the GetJarPage object to "show" itself
         getJarPage.showPage();
         
         Log.i(Constants.TAG, "Unity.GetJarManager: unityInteropUITest() DONE");
      }
      catch (Exception ex) {
         Log.e(Constants.TAG, "Unity.GetJarManager: unityInteropUITest() failed", ex);
      }
   }
}
