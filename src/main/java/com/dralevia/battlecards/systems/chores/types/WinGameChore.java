/*
 * Completes as soon as a battle ends in a win while this chore is registered; losses are ignored
 * and leave it active.
 */
package com.dralevia.battlecards.systems.chores.types;

import com.dralevia.battlecards.events.BattleEndedEvent;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.systems.chores.AChore;

public class WinGameChore extends AChore {

    public WinGameChore(String name) {
        super(name);
    }

    @EventHandler
    public void onBattleEndedEvent(BattleEndedEvent event) {
        if(event.isWin()) {
            completeChore();
        }
    }


}
