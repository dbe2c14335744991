/*
 * Counts completed attacks on one specific card and completes after attackCount of them.
 */
package com.dralevia.battlecards.systems.chores.types;

import com.dralevia.battlecards.actions.AttackAction;
import com.dralevia.battlecards.cards.Card;
import com.dralevia.battlecards.events.ActionCompleteEvent;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.systems.chores.AActionCountChore;

public class AttackChore extends AActionCountChore {

    private Card target;

    public AttackChore(String name, Card target, int attackCount) {
        super(name, null, attackCount);
        this.target = target;
    }

    @Override
    @EventHandler
    public void onActionCompleteEvent(ActionCompleteEvent event) {
        // This replaces the base handler without calling it, so the consumed, removed and ability
        // hooks never fire here. Targets are compared by reference.
        if(event.getAction() instanceof AttackAction) {
            AttackAction action = (AttackAction) event.getAction();
            if(action.targetCard == target) {
                incrementCount();
            }
        }
    }
}
