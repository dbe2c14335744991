/*
 * Removes a buff by id from the card found by card id, both from its data and from its view
 * effect. For the local player's card it also removes the matching buff config from the battle UI.
 * A card id that matches no tile just completes the action.
 */
package com.dralevia.battlecards.actions;

import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Tile;
import com.dralevia.battlecards.cards.Card;
import com.dralevia.battlecards.cards.PlayerCard;

public class RemoveBuffAction extends BulkAction {

	@Override
	public void execute () {
		String buffId = this.data.getString("buff");
		String cardId = this.data.getString("card");
		Tile tile = BattleCards.API().Data().findTileByCardId(cardId);
		if (tile == null){
			ActionQue.getInstance().notifyActionComplete(this);
			return;
		}
		Card card = tile.getCard();
		card.removeBuff(buffId);
		card.getView().removeBuffEffect(buffId);
		if (card instanceof PlayerCard) {
			if (((PlayerCard)card).getPlayerId().equals(BattleCards.API().Network().getPlayerId())) {
				BattleCards.API().UI().getBattleUI().removeBuff(BattleCards.API().Game().getGlobalGameConfig().buffMap.get(buffId));
			}
		}

		ActionQue.getInstance().notifyActionComplete(this);
	}
}
