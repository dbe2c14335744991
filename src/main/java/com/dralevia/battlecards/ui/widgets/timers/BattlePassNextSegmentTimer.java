/*
 * Displays a tier countdown that reuses the parent's cooldown timing but labels it with a level
 * two above the user's current battle-pass level.
 */
package com.dralevia.battlecards.ui.widgets.timers;

import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.I18NKeys;

import java.util.UUID;

public class BattlePassNextSegmentTimer extends BattlePassPageNextTierTimer {
    public BattlePassNextSegmentTimer(UUID timerID) {
        super(timerID, I18NKeys.BATTLE_PASS_TIER_TIMER);
    }

    @Override
    protected void countTimeAndUpdateTimer() {
        super.countTimeAndUpdateTimer();


        // This runs even when the parent returns early, so the label always follows the user's
        // current level: a battlePassLevel of 5 shows 7.
        timerLabel.setArg(Integer.toString(BattleCards.API().Game().getUserData().battlePassLevel + 2));
    }
}
