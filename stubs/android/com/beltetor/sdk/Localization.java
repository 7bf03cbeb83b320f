/*
 * Stand-in for the store SDK's price localisation (see comm.CommContext). It has no regional
 * price data, so it recommends each pricing's base price.
 */
package com.beltetor.sdk;

import com.beltetor.sdk.listener.RecommendedPricesListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Localization {
	private final GetJarContext context;

	public Localization(GetJarContext context) {
		this.context = context;
	}

	public void getRecommendedPricesAsync(List<Pricing> pricingList, RecommendedPricesListener listener) {
		Map<Pricing, Integer> prices = new HashMap<Pricing, Integer>();
		for (Pricing pricing : pricingList) {
			prices.put(pricing, pricing.getBasePrice());
		}
		context.post(() -> listener.recommendedPricesEvent(new RecommendedPrices(prices)));
	}
}
