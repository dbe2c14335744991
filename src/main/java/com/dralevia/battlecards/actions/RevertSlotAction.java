/*
 * Marks the hand slot at slotId as no longer empty in the battle UI and completes immediately.
 */
package com.dralevia.battlecards.actions;

import com.dralevia.battlecards.BattleCards;

public class RevertSlotAction extends BulkAction {

	@Override
	public void execute () {
		int slotId = this.data.getInt("slotId");

		BattleCards.API().UI().getBattleUI().getAbilityFromHandByIndex(slotId).unsetEmpty();

		ActionQue.getInstance().notifyActionComplete(this);
	}
}
