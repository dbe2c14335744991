/*
 * Counts down a battle-pass level cooldown through the shared timer manager, keyed by this
 * widget's timer ID. The cooldown length comes from battle-pass data events, while the start time
 * is read from the game's user data. All three event handlers run the same recomputation. The
 * recomputation does nothing until a positive start time exists.
 */
package com.dralevia.battlecards.ui.widgets.timers;

import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.events.BattlePassDataFetched;
import com.dralevia.battlecards.events.BattlePassRewardUnlocked;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.UserDataFetched;
import com.dralevia.battlecards.lang.I18NKeys;

import java.util.UUID;

public class BattlePassPageNextTierTimer extends BattlePassTimer {
    /**
     * Stays 0 until the first battle-pass data event. If user data arrives first, the timer ends
     * at the cooldown start until the length is known.
     */
    private long battlePassLevelCoolDownTimeInMillis;

    public BattlePassPageNextTierTimer(UUID timerID) {
        super(timerID, I18NKeys.BATTLE_PASS_NEXT_TIER_TIMER);
    }

    public BattlePassPageNextTierTimer(UUID timerID, I18NKeys key) {
        super(timerID, key);
    }


    @EventHandler
    public void onBattlePassDataFetched(BattlePassDataFetched fetched) {
        battlePassLevelCoolDownTimeInMillis = fetched.getData().getBattlePassLevelCoolDownInMillis();
        // Recomputed right away so a cooldown already in progress gets its correct end time.
        countTimeAndUpdateTimer();
    }

    @EventHandler
    public void onBattlePassRewardUnlocked(BattlePassRewardUnlocked unlocked) {
        // trigger it if level cooldown has started
        countTimeAndUpdateTimer();
    }

    @EventHandler
    public void onUserDataFetched(UserDataFetched fetched) {

        countTimeAndUpdateTimer();
    }

    protected void countTimeAndUpdateTimer() {
        long battlePassLevelCoolDownStartInMillis = BattleCards.API().Game().getUserData().battlePassLevelCoolDownStartInMillis;
        // A start of zero or less means no cooldown is running. Nothing is started or updated, and
        // resetTimeInMillis keeps its previous value.
        if(battlePassLevelCoolDownStartInMillis <= 0) {
            return;
        }

        // A start of 1,000,000 ms and a length of 3,600,000 ms give an end of 4,600,000 ms.
        resetTimeInMillis = battlePassLevelCoolDownStartInMillis + battlePassLevelCoolDownTimeInMillis;

        BattleCards.API().UI().getTimerManager().startOrUpdateRemainingTimer(timerID, resetTimeInMillis);
    }
}
