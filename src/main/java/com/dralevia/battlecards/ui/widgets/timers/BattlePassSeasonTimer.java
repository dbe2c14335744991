/*
 * Counts down to the season reset. Each battle-pass data event passes that event's reset timestamp
 * straight to the shared timer manager under this widget's ID.
 */
package com.dralevia.battlecards.ui.widgets.timers;

import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.events.BattlePassDataFetched;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.lang.I18NKeys;

import java.util.UUID;

public class BattlePassSeasonTimer extends BattlePassTimer{

    public BattlePassSeasonTimer(UUID timerID) {
        super(timerID, I18NKeys.SEASON_ENDS_TIMER);
    }

    @EventHandler
    public void onBattlePassDataFetched(BattlePassDataFetched fetched) {
        long seasonResetDateInMillis = fetched.getData().getSeasonResetDateInMillis();
        // Each new data event replaces the end time, so a changed reset date moves the running
        // countdown.
        BattleCards.API().UI().getTimerManager().startOrUpdateRemainingTimer(timerID, seasonResetDateInMillis);
    }

}
