/*
 * Removes the card at the given tile from the board data right away, but completes only when the
 * tile view's removal animation calls back. The card's name is read before removal and stays on
 * the public field.
 */
package com.dralevia.battlecards.actions;

import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Tile;
import com.dralevia.battlecards.view.TileView;

public class RemoveCardAction extends BulkAction {

	public String cardName;

	@Override
	public void execute () {
		int r = this.data.getInt("r");
		int c = this.data.getInt("c");
		Tile tile = BattleCards.API().Data().getTile(r, c);
		cardName = tile.getCard().getName();
		BattleCards.API().Data().removeCardFrom(r, c);

		TileView tileView = BattleCards.API().Game().getTileView(tile);
		tileView.removeCardAnimation(new Runnable() {
			@Override
			public void run () {
				ActionQue.getInstance().notifyActionComplete(RemoveCardAction.this);
			}
		});
	}
}
