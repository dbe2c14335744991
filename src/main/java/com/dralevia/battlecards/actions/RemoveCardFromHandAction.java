/*
 * Empties the given hand slot in the battle UI only when the message's playerId is the local
 * player; otherwise it just completes.
 */
package com.dralevia.battlecards.actions;

import com.dralevia.battlecards.BattleCards;

public class RemoveCardFromHandAction extends BulkAction {

	@Override
	public void execute () {
		String playerId = BattleCards.API().Network().getPlayerId();
		String dataPlayerId = this.data.getString("playerId");
		int slotId = this.data.getInt("slotId");

		if (playerId.equals(dataPlayerId)) {
			BattleCards.API().UI().getBattleUI().removeCardFromHand(slotId);
		}

		ActionQue.getInstance().notifyActionComplete(this);
	}
}
