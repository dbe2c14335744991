/*
 * Completes at once without touching game state or the view.
 */
package com.dralevia.battlecards.actions;

public class DrinkPotionAction extends BulkAction {
    @Override
    public void execute() {
        ActionQue.getInstance().notifyActionComplete(this);
    }
}
