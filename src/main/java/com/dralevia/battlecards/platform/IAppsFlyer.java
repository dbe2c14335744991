/*
 * Declares an attribution and analytics service: custom events, purchase reports, a start call
 * taking the launcher object, and install referrer source, medium and campaign.
 */
package com.dralevia.battlecards.platform;

import com.badlogic.gdx.utils.ObjectMap;

public interface IAppsFlyer<T> extends LauncherInjectable<T> {
    void sendEvent(String input, ObjectMap<String, Object> customParams);
    void handlePurchase(IPurchase output, String sourceType, String itemType);
    void start(T application);
    String getInstallReferrerSource ();
    String getInstallReferrerMedium ();
    String getInstallReferrerCampaign ();
}
