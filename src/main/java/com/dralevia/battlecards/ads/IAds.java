package com.dralevia.battlecards.ads;

import com.dralevia.battlecards.platform.LauncherInjectable;

/**
 * Ad service the launcher injects, typed by the platform object it needs.
 */
public interface IAds <T> extends LauncherInjectable<T> {

    /** Creates a ticket for the requester so its ad can be preloaded **/
    RequesterTicket registerRequester(RewardedAdRequester requester, String productName, String adUnit);

    /** Shows the ad for the given ticket **/
    void showAd(RequesterTicket requesterTicket);


    /** Sets up the ad units used by the app **/
    void initAdUnits();

    /** Whether a requester has been registered for the product **/
    boolean isAdRegistered (String productName);


}
