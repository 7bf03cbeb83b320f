/* Stand-in for the store SDK's recommended prices, one per Pricing asked for. */
package com.beltetor.sdk;

import java.util.Map;

public class RecommendedPrices {
	private final Map<Pricing, Integer> prices;

	RecommendedPrices(Map<Pricing, Integer> prices) {
		this.prices = prices;
	}

	public Integer getRecommendedPrice(Pricing pricing) {
		return prices.get(pricing);
	}
}
