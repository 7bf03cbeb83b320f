package com.beltetor.sdk.unity;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.beltetor.sdk.GetJarContext;
import com.beltetor.sdk.License;
import com.beltetor.sdk.comm.CommContext;
import com.beltetor.sdk.comm.CommManager;
import com.beltetor.sdk.exceptions.AuthException;
import com.beltetor.sdk.response.BlacklistedResponse;
import com.beltetor.sdk.response.DeviceUnsupportedResponse;
import com.beltetor.sdk.response.PurchaseResponse;
import com.beltetor.sdk.response.Response;
import com.beltetor.sdk.utilities.Constants;
import com.beltetor.sdk.utilities.StringUtility;
import com.unity3d.player.UnityPlayer;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Wraps the core GetJarPage class for a unity (example) client
 */
public class GetJarPage {
   private final com.beltetor.sdk.GetJarPage _wrappedGetJarPage;
   private final String _getJarContextId;
   
   public GetJarPage(final String getJarContextId)
   {
      // Stays null if validation, context lookup or page construction fails.
      com.beltetor.sdk.GetJarPage wrappedGetJarPage = null;
   
      try {
         Log.i(Constants.TAG, "Unity.GetJarPage: constructor START");
   
         if (StringUtility.isNullOrEmpty(getJarContextId)) {
            throw new IllegalArgumentException("'getJarContextId' cannot be NULL or empty");
         }
   
         // The ID must come from an earlier GetJarManager.createContext call.
         GetJarContext getJarContext = com.beltetor.sdk.GetJarManager.retrieveContext(getJarContextId);
         wrappedGetJarPage = new com.beltetor.sdk.GetJarPage(getJarContext);
   
         Log.i(Constants.TAG, String.format("Unity.GetJarPage: " +
                                "constructor succeeded for GetJarContext ID '%1$s'", 
                getJarContext.getGetJarContextId()));
      } 
      catch(Exception ex) {
         Log.e(Constants.TAG, "Unity.GetJarPage: constructor failed", ex);
      }
      
      finally {
         /*
         * The final fields are assigned here so they are set even when construction fails.
         * The methods below catch and log any exceptions that result from that.
         */
         _getJarContextId = getJarContextId;
         // A null wrapped page makes every later method throw a NullPointerException, which each
         // method catches and logs.
         _wrappedGetJarPage = wrappedGetJarPage;
         Log.i(Constants.TAG, "Unity.GetJarPage: constructor DONE");    	
      }
   }
   
   /**
    * Exposes com.beltetor.sdk.GetJarPage.setLicensableProduct() across a JNI boundary
    * 
    * @param theProductId The unique identifier of the product.
    * @param theProductName The name of the product.
    * @param theProductDescription An optional description of the product.
    * @param theAmount The amount of the purchase (must be zero or greater).
    * @param licenseScopeStr Determines the scope of purchase license. Must be one of 'USER', 'PLATFORM', or 'DEVICE'.
    */
   public void setLicensableProduct(String theProductId, String theProductName, String theProductDescription, long theAmount, String licenseScopeStr) {
     // All failures, including bad arguments, are logged and swallowed; Unity gets no error back.
     try {
       Log.i(Constants.TAG, "Unity.GetJarPage: setLicensableProduct START");
       
       if (StringUtility.isNullOrEmpty(theProductId)) {
         throw new IllegalArgumentException("need a product id");
       }
       
       if (StringUtility.isNullOrEmpty(theProductName)) {
         throw new IllegalArgumentException(String.format("product '%s' needs a name", theProductId));
       }
       
       // Zero is allowed; only negative amounts are rejected.
       if (theAmount < 0L) {
         throw new IllegalArgumentException(String.format("product '%s' needs an amount greater than or equal to zero", theProductId));
       }
       
       if (StringUtility.isNullOrEmpty(licenseScopeStr)) {
          throw new IllegalArgumentException("'licenseScopeStr' cannot be NULL or empty");
       }
   
       License.LicenseScope licenseScope;
       try {
          // valueOf matches the enum name exactly and is case-sensitive, so "user" is rejected,
          // and the SDK error is replaced with one that lists the accepted names.
          licenseScope = License.LicenseScope.valueOf(licenseScopeStr);
       }
       catch (Exception ex) {
          // The original exception is not chained here, so only this message appears in the log.
          throw new IllegalArgumentException("'licenseScopeStr' must be one of 'USER', 'PLATFORM', or 'DEVICE'");
       }
       
       _wrappedGetJarPage.setLicensableProduct(theProductId, 
                                               theProductName, 
                                               theProductDescription, 
                                               theAmount, 
                                               licenseScope);
     }
     catch (Exception ex) {
       Log.e(Constants.TAG, "Unity.GetJarPage: setLicensableProduct() failed", ex);
     }
     finally {
       Log.i(Constants.TAG, "Unity.GetJarPage: setLicensableProduct() DONE");
     }
   }
   
   /**
    * Exposes com.beltetor.sdk.GetJarPage.setConsumableProduct() across a JNI boundary.
    * The product will be a non-licensable, consumable product.
    * 
    * @param theProductId The unique identifier of the product.
    * @param theProductName The name of the product.
    * @param theProductDescription An optional description of the product.
    * @param theAmount The amount of the purchase (must be zero or greater).
    */
   public void setConsumableProduct(String theProductId, String theProductName, String theProductDescription, long theAmount) {
     // Same checks as setLicensableProduct minus the scope, and failures are likewise only logged.
     try {
       Log.i(Constants.TAG, "Unity.GetJarPage: setConsumableProduct START");
       
       if (StringUtility.isNullOrEmpty(theProductId)) {
         throw new IllegalArgumentException("need a product id");
       }
       
       if (StringUtility.isNullOrEmpty(theProductName)) {
         throw new IllegalArgumentException(String.format("product '%s' needs a name", theProductId));
       }
       
       if (theAmount < 0L) {
         throw new IllegalArgumentException(String.format("product '%s' needs an amount greater than or equal to zero", theProductId));
       }
       
       _wrappedGetJarPage.setConsumableProduct(theProductId, 
                                               theProductName, 
                                               theProductDescription, 
                                               theAmount);
     }
     catch (Exception ex) {
       Log.e(Constants.TAG, "Unity.GetJarPage: setConsumableProduct() failed", ex);
     }
     finally {
       Log.i(Constants.TAG, "Unity.GetJarPage: setConsumableProduct() DONE");
     }
     
   }

   /** 
    * Shows the wrapped GetJarPage. Every Response received from the SDK for this context is
    * converted to JSON and sent to Unity via <b>UnityPlayer.UnitySendMessage()</b>.<br><br>
    * 
    * The JSON always holds &quot;responseType&quot; (the response class name), plus:<br>
    * - &quot;blacklistType&quot; for a BlacklistedResponse<br>
    * - &quot;deviceMetadata&quot; for a DeviceUnsupportedResponse<br>
    * - &quot;productId&quot;, &quot;amount&quot;, &quot;productName&quot; and &quot;transactionId&quot; for a PurchaseResponse<br>
    * 
    * @param gameObjectName The Unity game object that receives the responses.
    * @param methodName The method on the game object that receives the responses.
    */
   public void showPage(final String gameObjectName, final String methodName) {
     try {
       Log.i(Constants.TAG, "Unity.GetJarPage: showPage START");
       
       if (StringUtility.isNullOrEmpty(gameObjectName)) {
          throw new IllegalArgumentException("'gameObjectName' cannot be NULL or empty");
       }
       if (StringUtility.isNullOrEmpty(methodName)) {
          throw new IllegalArgumentException("'methodName' cannot be NULL or empty");
       }
   
        // Looked up by the stored ID, so this step runs even when the wrapped page failed to
        // build; the failure then surfaces at showPage below.
        final CommContext commContext = CommManager.retrieveContext(_getJarContextId);
         
        // The receiver is set before showing the page so that responses sent while the page is
        // open reach Unity.
        commContext.setInternalResultReceiver(new ResultReceiver(null) {
          @Override
          protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Runs on the SDK's sending thread, because the handler is null.
            try {
               Object o;
               String jsonParam;
               Set<String> keys = resultData.keySet();
               for (String key : keys) {
                 o = resultData.get(key);
                 // Null values and non-Response objects are skipped, so one bad entry does not
                 // stop the others from reaching Unity.
                 if(o != null) {
                    if (!(o instanceof Response)) {
                      // ignore things we don't understand 
                      Log.e(Constants.TAG, String.format("Unity.GetJarPage: showPage() CommContext.setInternalResultReceiver().onReceiveResult() unknown type '%1$s'", o.getClass().getName()));
                      continue;
                    }
                    
                    Response response = (Response)o;
                    Log.v(Constants.TAG, String.format("Unity.GetJarPage: showPage() CommContext.setInternalResultReceiver().onReceiveResult() [%1$s]", o.getClass().getName()));
                    
                    // One UnitySendMessage is made per Response in the bundle; if responseToJson
                    // fails, Unity receives an empty string.
                    jsonParam = responseToJson(response);
                    UnityPlayer.UnitySendMessage(gameObjectName, methodName, jsonParam);
                 }
               }
            } catch (AuthException ax) {
               // An auth failure is logged as a warning with no stack trace, and any entries still
               // left in the bundle are dropped.
               Log.w(Constants.TAG, "Unity.GetJarPage: showPage() CommContext.setInternalResultReceiver().onReceiveResult() failed [auth failed]");
            } catch (Exception ex) {
               Log.e(Constants.TAG, "Unity.GetJarPage: showPage() CommContext.setInternalResultReceiver().onReceiveResult() failed", ex);
            }
          }
        });
        
        _wrappedGetJarPage.showPage(); 
     }
     catch (Exception ex) {
       Log.e(Constants.TAG, "Unity.GetJarPage: showPage() failed", ex);
     }
     finally {
       Log.i(Constants.TAG, "Unity.GetJarPage: showPage() DONE");
     }     
   }
   
   /**
    * Returns "" instead of partial JSON when any step fails, such as a null map or a null
    * blacklist type.
    */
   private String responseToJson(Response response) {
      String jsonParam = "";
       try {
          JSONObject js = new JSONObject();
          // The fully qualified class name, for example com.beltetor.sdk.response.PurchaseResponse,
          // lets Unity tell response kinds apart.
          js.put("responseType", response.getClass().getName());
          if (response instanceof BlacklistedResponse) {
             js.put("blacklistType", ((BlacklistedResponse)response).getBlacklistType().name());
          }
          else if (response instanceof DeviceUnsupportedResponse) {
             JSONObject deviceMetadata = new JSONObject();
             // Each metadata pair is copied as a flat string member of a nested object.
             for (Map.Entry<String, String> metadata : ((DeviceUnsupportedResponse)response).getDeviceMetadata().entrySet()) {
                deviceMetadata.put(metadata.getKey(), metadata.getValue());
             }
             js.put("deviceMetadata", deviceMetadata);
          }
          else if (response instanceof PurchaseResponse) {
             PurchaseResponse pr = (PurchaseResponse)response;
             
             js.put("productId", pr.getProductId());
             js.put("amount", pr.getAmount());
             js.put("productName", pr.getProductName());
             js.put("transactionId", pr.getTransactionId());
          }
          jsonParam = js.toString();
      }
       catch (Exception ex) {
          Log.e(Constants.TAG, "Unity.GetJarPage: showPage() responseToJson() failed", ex);
       }
       return jsonParam;
   }
   
   /**
    * If specified, this will allow a user to make an in-app purchase with the 
    * Android in-app billing system.
    * @param publicKey The Google in-app billing public key
    */
   public void setGoogleInAppBillingKey(String publicKey) {
     try {
       Log.i(Constants.TAG, "Unity.GetJarPage: setGoogleInAppBillingKey START");
       
       // The key is passed through without checks; a null key is left for the SDK to handle.
       _wrappedGetJarPage.setGoogleInAppBillingKey(publicKey);
     }
     catch (Exception ex) {
       Log.e(Constants.TAG, "Unity.GetJarPage: setGoogleInAppBillingKey() failed", ex);
     }
     finally {
       Log.i(Constants.TAG, "Unity.GetJarPage: setGoogleInAppBillingKey() DONE");
     }
   }
   
}
