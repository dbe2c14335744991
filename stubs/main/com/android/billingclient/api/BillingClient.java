// Stand-in for Play Billing 4.x BillingClient. No Play Store runs here: the connection is always
// ready, every product is listed at "$0.99", and a purchase flow ends unpaid (USER_CANCELED, no
// purchase) unless a test has called setNextPurchaseForTest(true). Bought and not yet consumed
// purchases are kept for the whole process, as the store keeps them across app restarts.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClient {
    private static final List<Purchase> unconsumed = new CopyOnWriteArrayList<>();
    private static boolean paidNext;
    private final PurchasesUpdatedListener listener;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Only tests call this. With true, the next launchBillingFlow (that one only) is paid: the
     * listener gets OK with a PURCHASED Purchase of the product. Nothing else makes a purchase
     * succeed.
     */
    public static void setNextPurchaseForTest(boolean paid) {
        paidNext = paid;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Calls back at once on the caller's thread, before startConnection returns; the real
        // client reports later.
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        // The skuType is ignored: every unconsumed purchase is listed, whatever type is asked for.
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>(unconsumed));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku, "$0.99"));
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    /** The flow is launched (OK); its outcome goes to the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (paidNext) {
            paidNext = false;
            Purchase purchase = new Purchase(activity.getPackageName(), params.skuDetails.getSku());
            unconsumed.add(purchase);
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
        } else {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    /** Consuming a token that is not owned answers ITEM_NOT_OWNED (8). */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean owned = unconsumed.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        responseListener.onConsumeResponse(new BillingResult(owned ? BillingResponseCode.OK : 8), params.purchaseToken);
    }
}
