/*
 * Applies a named buff to the card that CardBulkAction resolves, adding its visual effect on the
 * card view. Only when a player card did not already have the buff does it play the buff's start
 * effect. For the local player it also adds the buff to the battle UI, with a timer when the
 * message gives a duration. It completes synchronously.
 */
package com.dralevia.battlecards.actions;

import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Tile;
import com.dralevia.battlecards.cards.Card;
import com.dralevia.battlecards.cards.PlayerCard;
import com.dralevia.battlecards.data.BuffData;
import com.dralevia.battlecards.view.TileView;
import com.dralevia.battlecards.view.cards.CardView;

public class AddBuffAction extends CardBulkAction {

	@Override
	public void execute (Tile tile, TileView tileView, Card card, CardView cardView) {
		String buffName = data.getString("buff");

		// Read before setBuff, so a buff that is applied again does not replay the start effect or
		// add a second UI entry.
		boolean hasBuff = card.hasBuff(buffName);

		card.setBuff(buffName);
		cardView.addBuffEffect(buffName);

		if (!hasBuff && card instanceof PlayerCard) {
			PlayerCard playerCard = (PlayerCard) card;

			BuffData buffData = BattleCards.API().Game().getGlobalGameConfig().buffMap.get(buffName);

			if (buffData.startEffect != null) {
				BattleCards.API().Effects().playGameEffect(buffData.startEffect, playerCard.getView(), 4f);
			}

			if (playerCard.getPlayerId().equals(BattleCards.API().Network().getPlayerId())) {
				if (data.has("duration")) {
					// The fade-out timing goes to the card view only when a duration is also
					// present.
					float buffDuration = data.getFloat("duration", 0);
					BattleCards.API().UI().getBattleUI().addBuffWithTimer(BattleCards.API().Game().getGlobalGameConfig().buffMap.get(buffName), buffDuration);
					if (data.has("fadeOutDuration")) {
						cardView.setBuffDurations(buffName, buffDuration, data.getFloat("fadeOutDuration"));
					}
				} else {
					BattleCards.API().UI().getBattleUI().addBuff(BattleCards.API().Game().getGlobalGameConfig().buffMap.get(buffName));
				}
			}
		}

		ActionQue.getInstance().notifyActionComplete(this);
	}
}
