/*
 * Shows a floating "Miss" text on the attacked tile and completes at once, without waiting for the
 * text animation.
 */
package com.dralevia.battlecards.actions;

import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Tile;
import com.dralevia.battlecards.cards.Card;
import com.dralevia.battlecards.view.TileView;
import com.dralevia.battlecards.view.cards.CardView;

public class MissAttackAction extends CardBulkAction {

	@Override
	public void execute (final Tile tile, final TileView tileView, final Card card, CardView view) {
		BattleCards.API().Effects().flyText("Miss", tileView);
		ActionQue.getInstance().notifyActionComplete(MissAttackAction.this);
	}
}
