/*
 * Marks the NPC on the tile at the given row and column as aggressive and reloads its view; any
 * other card is left unchanged, and the action completes at once.
 */
package com.dralevia.battlecards.actions;

import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Tile;
import com.dralevia.battlecards.cards.Card;
import com.dralevia.battlecards.cards.NPCCard;

public class AddAggroAction extends BulkAction {

	@Override
	public void execute() {
		int row = data.getInt("row");
		int col = data.getInt("col");

		Tile tile = BattleCards.API().Data().getTile(row, col);

		Card card = tile.getCard();

		if (card instanceof NPCCard) {
			NPCCard npc = (NPCCard) card;
			npc.setAggressive(true);
			npc.getView().reloadView(npc);
		}

		ActionQue.getInstance().notifyActionComplete(this);
	}
}
