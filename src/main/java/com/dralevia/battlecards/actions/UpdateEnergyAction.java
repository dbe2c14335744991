/*
 * Copies the energy value onto the local player's card and the battle UI only when the data
 * carries a cardId equal to that card's id. The queue is notified either way.
 */
package com.dralevia.battlecards.actions;

import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Tile;
import com.dralevia.battlecards.cards.PlayerCard;

public class UpdateEnergyAction extends BulkAction {

	@Override
	public void execute() {

		int energyValue = data.getInt("energy");

		Tile playerTile = BattleCards.API().Data().getPlayerTile();

		PlayerCard playerCard = (PlayerCard) playerTile.getCard();
		if (data.has("cardId") && playerCard.getId().equals(data.getString("cardId"))) {
			// update energy
			BattleCards.API().UI().getBattleUI().setEnergy(energyValue);
			playerCard.setEnergy(energyValue);
		}

		ActionQue.getInstance().notifyActionComplete(this);
	}
}
