/*
 * Ad-backed offer that shortens a chest slot's unlock timer. build replaces the parent layout with
 * a single fast-forward button. updateRemainingTime reads the slot's remaining time from user data
 * and the slot's reduction from the product JSON, and shows the time left after the reduction. act
 * then counts the local time down each frame and refreshes the button. The ad callbacks enable or
 * disable the button, and a granted reward reschedules the chest notification using the same local
 * countdown.
 */
package com.dralevia.battlecards.ui.widgets.product;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.ads.RequesterTicket;
import com.dralevia.battlecards.data.ChestInstance;
import com.dralevia.battlecards.data.Cost;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.platform.NotificationTypes;
import com.dralevia.battlecards.ui.widgets.buttons.FastForwardButton;

public class ChestTimeReducerProduct extends ProductBoxWidget {

    private FastForwardButton fastForwardButton;

    private float localRemainingTime;
    private long reductionAmount;

    private float timePassedAfterUpdate;

    /**
     * Only the fast-forward button is laid out. priceContainer is still created, and the tile is
     * made touchable and given the inherited listener.
     */
    @Override
    public void build() {
        priceContainer = new Table();

        Table content = buildContent();

        add(content).growX().row();

        setOrigin(Align.center);

        setTouchable(Touchable.enabled);

        addListener();
    }

    @Override
    protected Table buildContent() {
        Table table = new Table();

        fastForwardButton = new FastForwardButton("ic-ad", "btn-yellow", I18NKeys.FAST_FORWARD);

        table.add(fastForwardButton).growX();

        return table;
    }


    @Override
    public void setData(JsonValue data) {
        super.setData(data);
    }

    @Override
    public Cost getCost() {
        return this.cost;
    }

    /**
     * Call this whenever the shown slot changes. It re-enables the tile and button and clamps a
     * negative remaining time to 0. The shown value can still go negative: 900 s left with a
     * reduction of 1800 shows -900.
     */
    public void updateRemainingTime(int chestSlotIndex) {
        setDisabled(false);

        fastForwardButton.setEnabled(true);

        localRemainingTime = getLocalRemainingTimeForSlot(chestSlotIndex);

        if (localRemainingTime < 0) {
            localRemainingTime = 0;
        }

        reductionAmount = getReductionAmountForSlot(chestSlotIndex);

        float remaining = localRemainingTime - reductionAmount;

        fastForwardButton.setRemainingTime(remaining);
    }

    /**
     * Compares the slot's remaining time with the configured minimum. With a minimum of 600, a
     * slot at 599 s is not shown and one at 600 s is.
     */
    public boolean needToShow(int chestSlotIndex) {

        float localRemainingTimeForSlot = getLocalRemainingTimeForSlot(chestSlotIndex);

        int minTimeToShow = BattleCards.API().Game().getGlobalGameConfig().chestTimeReducingMinTime;

        return localRemainingTimeForSlot >= minTimeToShow;
    }

    private long getReductionAmountForSlot(int chestSlotIndex) {
        JsonValue originalProductJson = getOriginalProductJson();

        // reductionAmounts is keyed by the slot index as text, so slot 2 reads the "2" entry.
        long aLong = originalProductJson.get("reductionAmounts").get(String.valueOf(chestSlotIndex)).asLong();

        return aLong;
    }

    private float getLocalRemainingTimeForSlot(int chestSlotIndex) {
        ChestInstance chestInstance = BattleCards.API().Game().getUserData().chestSlots.get(chestSlotIndex);

        return chestInstance.timeRemaining;
    }

    /**
     * Counts down locally between updateRemainingTime calls. Under 600 s the tile and button are
     * disabled; this branch does not reset timePassedAfterUpdate. Above 3600 s the button
     * refreshes after 60 s of accumulated frames; at 3600 s or less it refreshes after just over
     * one second. For example, at 3700 s a refresh comes a minute later, while at 3000 s it comes
     * about every second.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        timePassedAfterUpdate += delta;
        localRemainingTime -= delta;

        if (localRemainingTime < 600  ) { // last 10m disable button
            setDisabled(true);
            fastForwardButton.setEnabled(false);
        }else if (localRemainingTime > 3600 && timePassedAfterUpdate >= 60) {
            float newRemainingTimeAfterReduce = localRemainingTime - reductionAmount;
            fastForwardButton.setRemainingTime(newRemainingTimeAfterReduce);

            timePassedAfterUpdate = 0;
        }else if (localRemainingTime <= 3600 && timePassedAfterUpdate > 1) {

            float newRemainingTimeAfterReduce = localRemainingTime - reductionAmount;
            fastForwardButton.setRemainingTime(newRemainingTimeAfterReduce);

            timePassedAfterUpdate = 0;
        }

    }

    @Override
    public void adUnavailable(String placementId) {
        super.adUnavailable(placementId);

        fastForwardButton.disable();
    }

    @Override
    public void adReady(String placementId) {
        super.adReady(placementId);

        fastForwardButton.enable();

    }

    @Override
    public void rewardGranted(String placementId, RequesterTicket requesterTicket) {
        // With 5000 s counted down locally and a reduction of 1800, the notification is set for
        // 3200 s; the int cast drops fractional seconds.
        super.rewardGranted(placementId, requesterTicket);

        // The chest notification is rescheduled for the time left after the reduction.
        BattleCards.API().Platform().NotificationHandler().updateNotification(NotificationTypes.CHEST_NOTIFICATION, (int) (localRemainingTime - reductionAmount), BattleCards.API().Lang().get(I18NKeys.CHEST_UNLOCK), BattleCards.API().Lang().get(I18NKeys.YOUR_CHEST_HAS_BEEN_UNLOCKED));
    }
}
