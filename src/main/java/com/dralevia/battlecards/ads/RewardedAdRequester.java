/*
 * Callbacks through which an ad implementation reports load, reward, close and show failure to a
 * requester, keyed by product name.
 */
package com.dralevia.battlecards.ads;

public interface RewardedAdRequester {
    void adReady(String productName);
    void adUnavailable(String productName);
    void rewardGranted(String productName, RequesterTicket ticket);

    void rewardedAdClosed(String productName);

    void failedToShow(String productName);
}
