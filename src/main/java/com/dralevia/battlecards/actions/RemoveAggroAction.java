/*
 * Clears the aggressive flag on an NPC card at the given row and column and refreshes its view.
 * Any other card, or an empty tile, is left alone, and completion is reported at once either way.
 */
package com.dralevia.battlecards.actions;

import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Tile;
import com.dralevia.battlecards.cards.Card;
import com.dralevia.battlecards.cards.NPCCard;

public class RemoveAggroAction extends BulkAction {

	@Override
	public void execute () {
		int row = this.data.getInt("row");
		int col = this.data.getInt("col");

		Tile target = BattleCards.API().Data().getTile(row, col);

		Card card = target.getCard();

		if (card instanceof NPCCard) {
			NPCCard npcCard = (NPCCard) card;
			npcCard.setAggressive(false);
			npcCard.getView().reloadView(npcCard);
		}

		ActionQue.getInstance().notifyActionComplete(this);
	}
}
