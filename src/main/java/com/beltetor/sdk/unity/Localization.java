package com.beltetor.sdk.unity;

import android.util.Log;

import com.beltetor.sdk.GetJarContext;
import com.beltetor.sdk.Pricing;
import com.beltetor.sdk.RecommendedPrices;
import com.beltetor.sdk.listener.RecommendedPricesListener;
import com.beltetor.sdk.utilities.Constants;
import com.beltetor.sdk.utilities.StringUtility;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Localization {
	
	private final com.beltetor.sdk.Localization _wrappedLocalization;
	
	/**
	 * Instantiates an object which wraps a {@link com.beltetor.sdk.Localization} instance
	 * 
	 * @param getJarContextId
	 * 		The context ID of the {@link com.beltetor.sdk.GetJarContext} instance that this
	 * 		object will use
	 */
	public Localization(final String getJarContextId) {
		// The field is final, so it is assigned only in the finally block; after any failure it
		// stays null and later calls fail into their catch paths.
		com.beltetor.sdk.Localization localization = null;
		
		try {
			Log.i(Constants.TAG, "Unity.Localization: constructor START");
			
			if (StringUtility.isNullOrEmpty(getJarContextId)) {
				throw new IllegalArgumentException("'getJarContextId' cannot be NULL or empty");
			}
			
			// Get the context from the currently active GetJarManager
			final GetJarContext getJarContext =
				com.beltetor.sdk.GetJarManager.retrieveContext(getJarContextId);
			
			localization = new com.beltetor.sdk.Localization(getJarContext);
			
			Log.i(Constants.TAG, String.format("Unity.Localization: constructor succeeded for GetJarContext ID '%1$s'", 
				getJarContext.getGetJarContextId()));
						
		} catch (Exception e) {
			Log.e(Constants.TAG, "Unity.Localization: constructor failed", e);
		} finally {
			this._wrappedLocalization = localization;
			
			Log.i(Constants.TAG, "Unity.Localization: constructor DONE");
		}
	}

	private String recommendedPricesToJson(final RecommendedPrices recommendedPrices, 
		                                   final List<Pricing> pricingList) {
		String result = "";
		
		try {
			final JSONArray jsonArrRecPrices = new JSONArray();
			
			// The output array follows pricingList entry by entry, so Unity can match each result
			// to its request by index.
			for (Pricing p : pricingList) {
				final JSONObject jsonObjPricing = new JSONObject();
				
				jsonObjPricing.put("basePrice", p.getBasePrice());
				jsonObjPricing.put("maxDiscount", p.getMaxDiscountPercent());
				jsonObjPricing.put("maxMarkup", p.getMaxMarkupPercent());
				// The recommended price is looked up with the same Pricing instance that was sent
				// in the request.
				jsonObjPricing.put("recommendedPrice", recommendedPrices.getRecommendedPrice(p));
				
				jsonArrRecPrices.put(jsonObjPricing);
			}
			
			result = jsonArrRecPrices.toString();
		} catch (Exception e) {
			Log.e(Constants.TAG, "Unity.Localization: recommendedPricesToJson() failed", e);
		}
		
		return result;
	}
	
	/**
	 * Asynchronously gets a list of recommended prices for each of the pricing entries passed in.
	 * The result is sent to the given GameObject method as a stringified JSON array, or as the
	 * empty string if the call failed
	 * 
	 * @param jsonPricingArray
	 * 		The stringified version of a JSON array of "Pricing" objects that represent the pricing
	 *      for which recommended prices should be returned
	 *      <p>
	 *      Format:
	 *      <p>
	 *      	[{basePrice:&lt;int&gt;, maxDiscount:&lt;float|null&gt;, maxMarkup:&lt;float|null&gt;}, [...]]
	 * 
	 * @param gameObjectName
	 * 		The GameObject which contains the method to send
	 * 
	 * @param methodName
	 * 		The method to send if this is a C# GameObject
	 */
	public void getRecommendedPrices(final String jsonPricingArray, final String gameObjectName, final String methodName) {
		try {
			Log.i(Constants.TAG, "Unity.Localization: getRecommendedPrices() START");
			
			if (StringUtility.isNullOrEmpty(jsonPricingArray)) {
				throw new IllegalArgumentException("'jsonPricingArray' cannot be NULL or empty");
			}
			
			if (StringUtility.isNullOrEmpty(methodName)) {
				throw new IllegalArgumentException("'methodName' cannot be NULL or empty");
			}
			
			if (StringUtility.isNullOrEmpty(gameObjectName)) {
				throw new IllegalArgumentException("'gameObjectName' cannot be NULL or empty");
			}
			
			// Convert the JSON string into a Pricing list
			final List<Pricing> pricingList = new ArrayList<Pricing>();
			// Malformed JSON, a missing basePrice, or an element that is not an object throws
			// here, and the whole request is reported as the empty string.
			final JSONArray jsonArrPricingList = new JSONArray(jsonPricingArray);
			
			for (int idx = 0; idx < jsonArrPricingList.length(); idx++) {
				final JSONObject jsonObjPricing = jsonArrPricingList.getJSONObject(idx);
				
				final int basePrice = jsonObjPricing.getInt("basePrice");
				// The key must be absent to give null; a key that is present with JSON null makes
				// getDouble throw, so the request fails.
				final Float maxDiscount = 
					(jsonObjPricing.has("maxDiscount") ? (float) jsonObjPricing.getDouble("maxDiscount") : null);
				// The double is narrowed to float, so a value such as 0.1 arrives as the nearest
				// float.
				final Float maxMarkup = 
					(jsonObjPricing.has("maxMarkup") ? (float) jsonObjPricing.getDouble("maxMarkup") : null);
				
				Log.i(Constants.TAG, String.format("Unity.Localization: getRecommendedPrices() Parsed a Pricing object " +
						"[basePrice:%1$d maxDiscount:%2$s maxMarkup:%3$s]", 
						basePrice,
						((null != maxDiscount) ? Float.toString(maxDiscount) : "null"),
						((null != maxMarkup) ? Float.toString(maxMarkup) : "null")));
				
				pricingList.add(new Pricing(basePrice, maxDiscount, maxMarkup));
			}
			
			// pricingList is captured by the listener so the response can be paired with the
			// original requests.
			this._wrappedLocalization.getRecommendedPricesAsync(pricingList, new RecommendedPricesListener() {
				
				@Override
				public void recommendedPricesEvent(RecommendedPrices recommendedPrices) {
					try {
						final String jsonRecommendedPrices = 
							recommendedPricesToJson(recommendedPrices, pricingList);
						
						Log.d(Constants.TAG, String.format(
								"Unity.Localization: getRecommendedPrices() recommendedPricesEvent() Calling UnitySendMessage [GameObj:'%1$s' Method:'%2$s' Message:'%3$s']", 
								gameObjectName, 
								methodName, 
								jsonRecommendedPrices));
						
						UnityPlayer.UnitySendMessage(gameObjectName, methodName, jsonRecommendedPrices);
					} catch (Exception e) {
						Log.e(Constants.TAG, "Unity.Localization: getRecommendedPrices() UnityPlayer.UnitySendMessage() failed", e);
					}
				}
			});
		} catch (Exception e) {
			Log.e(Constants.TAG, "Unity.Localization: getRecommendedPrices() failed", e);
			
			// Return an empty string rather than NULL
			UnityPlayer.UnitySendMessage(gameObjectName, methodName, "");
		} finally {
			Log.i(Constants.TAG, "Unity.Localization: getRecommendedPrices() DONE");
		}
	}
}
