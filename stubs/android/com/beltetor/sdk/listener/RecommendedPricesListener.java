/* Stand-in for the store SDK's RecommendedPricesListener (see comm.CommContext). */
package com.beltetor.sdk.listener;

import com.beltetor.sdk.RecommendedPrices;

public interface RecommendedPricesListener {
	void recommendedPricesEvent(RecommendedPrices recommendedPrices);
}
