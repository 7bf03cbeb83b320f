/*
 * Stand-in for the store SDK's purchase page (see comm.CommContext). Billing can't be had, so the
 * page answers unpaid: a DeviceUnsupportedResponse with this device's metadata. Only a test's own
 * call to answerPaidForTesting makes it answer with a PurchaseResponse for the product set.
 */
package com.beltetor.sdk;

import android.os.Build;

import com.beltetor.sdk.response.DeviceUnsupportedResponse;
import com.beltetor.sdk.response.PurchaseResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GetJarPage {
	private static boolean answerPaid = false;

	private final GetJarContext context;
	private String productId;
	private String productName;
	private long amount;

	public GetJarPage(GetJarContext context) {
		this.context = context;
	}

	public static void answerPaidForTesting(boolean paid) {
		answerPaid = paid;
	}

	public void setConsumableProduct(String productId, String productName, String productDescription, long amount) {
		this.productId = productId;
		this.productName = productName;
		this.amount = amount;
	}

	public void setLicensableProduct(String productId, String productName, String productDescription, long amount,
			License.LicenseScope scope) {
		setConsumableProduct(productId, productName, productDescription, amount);
	}

	public void setGoogleInAppBillingKey(String publicKey) {
	}

	public void showPage() {
		if (productId == null) {
			throw new IllegalStateException("no product was set on the page");
		}
		if (answerPaid) {
			context.deliver(new PurchaseResponse(productId, amount, productName, UUID.randomUUID().toString()));
		} else {
			Map<String, String> metadata = new HashMap<String, String>();
			metadata.put("manufacturer", Build.MANUFACTURER);
			metadata.put("model", Build.MODEL);
			metadata.put("device", Build.DEVICE);
			metadata.put("sdkInt", Integer.toString(Build.VERSION.SDK_INT));
			context.deliver(new DeviceUnsupportedResponse(metadata));
		}
	}
}
