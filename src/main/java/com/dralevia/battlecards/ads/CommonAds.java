/*
 * Keeps, per product name, the requesters registered for rewarded ads and gives each registration
 * a ticket. A subclass supplies initAdUnits, which the constructor calls, and preLoadAd. Tickets
 * made before initialize() are queued and preloaded when it runs, and later ones are preloaded at
 * once. A requester object may be registered only once per product.
 */
package com.dralevia.battlecards.ads;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;

public abstract class CommonAds<T> implements IAds<T> {
        private ObjectMap<String, Array<RewardedAdRequester>> requesterMap = new ObjectMap<>();

    // tickets registered before initialization, preloaded once initialize() runs
    private Array<RequesterTicket> ticketQueue = new Array<>();

    protected boolean initialized = false;

    public CommonAds () {
        initAdUnits();
    }

    /**
     * Sets the flag before draining the queue, so any registration from now on goes straight to
     * preLoadAd instead of the queue.
     */
    protected void initialize () {
        initialized = true;
        if (ticketQueue.size > 0) {
            for (RequesterTicket ticket : ticketQueue) {
                preLoadAd(ticket);
            }
        }
    }

    @Override
    public void showAd (RequesterTicket ticket) {

    }

    @Override
    public boolean isAdRegistered (String productName) {
        return requesterMap.containsKey(productName);
    }

    @Override
    public RequesterTicket registerRequester (RewardedAdRequester requester, String productName, String adUnit) {

        if(!requesterMap.containsKey(productName)) {
            requesterMap.put(productName, new Array<>());
        }

        // The true argument makes this an identity check (==), so two equal but distinct
        // requesters both pass, while the same object twice for one product throws.
        if(requesterMap.get(productName).contains(requester, true)) {
            throw new GdxRuntimeException("requesting same ad twice is not allowed");
        } else {
            requesterMap.get(productName).add(requester);
        }

        RequesterTicket requesterTicket = new RequesterTicket(requester, productName, adUnit);

        preLoadAdIfInitialized(requesterTicket);

        return requesterTicket;
    }

    protected void preLoadAdIfInitialized (RequesterTicket ticket) {
        if(!initialized) {
            ticketQueue.add(ticket);
        } else {
            preLoadAd(ticket);
        }
    }

    protected abstract void preLoadAd(RequesterTicket ticket);
}
