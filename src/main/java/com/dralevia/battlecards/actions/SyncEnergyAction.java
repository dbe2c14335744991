/*
 * Sets the battle UI's energy display from the action data only when the data's playerId is this
 * client's, and notifies the queue in every case.
 */
package com.dralevia.battlecards.actions;

import com.dralevia.battlecards.BattleCards;

public class SyncEnergyAction extends BulkAction {
	@Override
	public void execute() {
		String clientId = BattleCards.API().Network().getPlayerId();
		String playerId = data.getString("playerId");

		float energy = data.getFloat("energy");

		if (clientId.equals(playerId)) {
			BattleCards.API().UI().getBattleUI().setEnergy(energy);
		}

		ActionQue.getInstance().notifyActionComplete(this);
	}
}
