/*
 * Runs Google Play in-app purchases for the game. inject builds a BillingClient with a
 * purchase-update listener, prepares a connection-state listener and queries existing in-app
 * purchases. fetchSKUData stores the SKUs to price and connects. Each successful setup queries
 * their details, and the prices are published on the libGDX thread as ShopDataInvalidated.
 * purchaseProduct launches the Play flow for a SKU whose details are known, and results arrive at
 * the update listener. There, PURCHASED items become BillingPurchaseTokenGranted events and
 * failures become BillingPurchaseErrorEvent. Failure paths re-enable the shop items.
 */
package com.dralevia.battlecards.platform;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.battlecards.AndroidLauncher;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.events.BillingFlowInitiated;
import com.dralevia.battlecards.events.BillingPurchaseErrorEvent;
import com.dralevia.battlecards.events.BillingPurchaseTokenGranted;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.ShopDataInvalidated;

import java.util.ArrayList;
import java.util.List;

public class BillingImpl implements IBilling<AndroidLauncher> {

    AndroidLauncher activity;
    private PurchasesUpdatedListener purchasesUpdatedListener;
    private BillingClient billingClient;
    private BillingClientStateListener billingClientStateListener;
    /**
     * SKUs sent in each details query; fetchSKUData replaces the whole list.
     */
    private ArrayList<String> authorizedSKUList = new ArrayList<>();
    /**
     * SkuDetails by SKU, filled on the libGDX thread; purchaseProduct can launch only SKUs that
     * appear here.
     */
    private ObjectMap<String, SkuDetails> detailsMap = new ObjectMap<>();


    @Override
    public void inject(AndroidLauncher application) {
        activity = application;
        purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // An OK response with a null purchase list does not match this branch and falls
                // through to the final else, where it is treated as an error.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // Handle an error caused by a user cancelling the purchase flow.

                    handlePurchaseError();

                } else {
                    // Handle any other error codes.

                    handlePurchaseError();

                }
            }
        };

        // The Billing library requires enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(activity).setListener(purchasesUpdatedListener).enablePendingPurchases().build();

        billingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready, fetch the SKU details.
                    billingClientConnected();
                }
            }

            // Each successful reconnect runs billingClientConnected again, which re-queries
            // details and fires ShopDataInvalidated again.
            @Override
            public void onBillingServiceDisconnected() {
                // Reconnect right away.
                connectBillingClient();
            }
        };

        // Already-owned in-app purchases go through the same handlePurchase path as new ones;
        // response code 0 is BillingResponseCode.OK.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(final BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == 0 && list != null) {
                    // Process the result.
                    for (Purchase purchase : list) {
                        handlePurchase(purchase);
                    }
                }
            }
        });

    }

    private void connectBillingClient() {
        billingClient.startConnection(billingClientStateListener);
    }

    private void billingClientConnected() {
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(authorizedSKUList)
                .setType(BillingClient.SkuType.INAPP);
        // The query uses the SKU list as it stands at connection time. The result is handled on
        // the libGDX thread, where the event manager and detailsMap are used.
        billingClient.querySkuDetailsAsync(builder.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    ShopDataInvalidated event = EventManager.getInstance().obtainEvent(ShopDataInvalidated.class);
                                    // Each response gets a new price map, but detailsMap is never
                                    // cleared. For example, fetching [a,b] and then [b,c] leaves
                                    // a, b and c purchasable, while the second event lists prices
                                    // only for b and c.
                                    ObjectMap<String, String> priceMap = new ObjectMap<>();
                                    for (SkuDetails details : skuDetailsList) {
                                        String price = details.getPrice();
                                        String sku = details.getSku();
                                        priceMap.put(sku, price);
                                        detailsMap.put(sku, details);
                                    }

                                    event.setPrices(priceMap);
                                    EventManager.getInstance().fireEvent(event);
                                }
                            });

                        }
                    }
                });
    }

    @Override
    public void fetchSKUData(ArrayList<String> skuListToFetch) {
        // Each call replaces the SKU list and starts a new connection attempt.
        authorizedSKUList.clear();
        authorizedSKUList.addAll(skuListToFetch);
        connectBillingClient();
    }

    @Override
    public void purchaseProduct(String sku) {
        if (detailsMap.containsKey(sku)) {
            SkuDetails skuDetails = detailsMap.get(sku);
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            BillingResult result = billingClient.launchBillingFlow(activity, flowParams);

            // OK means only that the Play flow opened; the outcome arrives later at
            // purchasesUpdatedListener.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                EventManager.quickFire(BillingFlowInitiated.class);
            } else {
                // Billing flow could not be launched, unlock the shop again
                BattleCards.API().UI().getMainPage().getShopPage().enableAllItems();
            }
        } else {
            // Unknown SKU, unlock the shop again
            BattleCards.API().UI().getMainPage().getShopPage().enableAllItems();

        }
    }

    void handlePurchase(Purchase purchase) {

        // Purchases in other states, such as PENDING, produce no event here.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    BillingPurchaseTokenGranted event = EventManager.getInstance().obtainEvent(BillingPurchaseTokenGranted.class);
                    event.set(new AndroidPurchaseWrapper(purchase));
                    EventManager.getInstance().fireEvent(event);
                }
            });
        }
    }

    /**
     * User cancellation and every other error code share this path: an error event fires and shop
     * items are enabled again.
     */
    void handlePurchaseError() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                BillingPurchaseErrorEvent event = EventManager.getInstance().obtainEvent(BillingPurchaseErrorEvent.class);
                EventManager.getInstance().fireEvent(event);

                BattleCards.API().UI().getMainPage().getShopPage().enableAllItems();
            }
        });
    }

    @Override
    public void consumePurchase(String purchaseToken) {
        ConsumeParams consumeParams;

        ConsumeResponseListener listener;

        consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(
                    BillingResult billingResult, String outToken_) {
                billingResult.getResponseCode();
            }
        };

        // Consuming the token lets the same in-app SKU be bought again.
        billingClient.consumeAsync(consumeParams, listener);
    }

    @Override
    public void dispose() {

    }
}
