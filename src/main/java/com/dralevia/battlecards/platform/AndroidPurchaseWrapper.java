/*
 * Adapts a Google Play Billing Purchase to the game's IPurchase interface by forwarding each
 * getter to the wrapped object. It always reports GOOGLE_PLAY_STORE as the platform. The signature
 * and original JSON getters are read by AppsFlyerImpl for receipt validation.
 */
package com.dralevia.battlecards.platform;

import com.android.billingclient.api.Purchase;

public class AndroidPurchaseWrapper implements IPurchase {

	private final Purchase purchase;

	public AndroidPurchaseWrapper(Purchase purchase) {
		this.purchase = purchase;
	}

	@Override
	public String getDeveloperPayload() {
		return purchase.getDeveloperPayload();
	}

	@Override
	public String getOrderID() {
		return purchase.getOrderId();
	}

	public String getOriginalJson() {
		return purchase.getOriginalJson();
	}

	public String getPackageName() {
		return purchase.getPackageName();
	}

	public long getPurchaseTime() {
		return purchase.getPurchaseTime();
	}

	@Override
	public String getPurchaseToken() {
		return purchase.getPurchaseToken();
	}

	public String getSignature() {
		return purchase.getSignature();
	}

	@Override
	public PurchasePlatform getPurchasePlatform() {
		return PurchasePlatform.GOOGLE_PLAY_STORE;
	}

	public boolean isAcknowledged() {
		return purchase.isAcknowledged();
	}

	@Override
	public String getPackage() {
		return purchase.getPackageName();
	}

	/**
	 * Only the first SKU of the purchase is reported, so a purchase carrying several SKUs shows
	 * only its first.
	 */
	@Override
	public String getSKU() {
		return purchase.getSkus().get(0);
	}
}
