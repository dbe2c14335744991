/*
 * Describes a completed store purchase: SKU, token, order ID, package, developer payload, and the
 * store platform it came from.
 */
package com.dralevia.battlecards.platform;

public interface IPurchase
{
    enum PurchasePlatform
    {
        GOOGLE_PLAY_STORE,
        IOS,
        DESKTOP
    }

    String getSKU();
    String getPurchaseToken();
    String getOrderID();
    String getPackage();
    String getDeveloperPayload();
    PurchasePlatform getPurchasePlatform();
}
