/*
 * Places a newly built card on the board tile given by the action data's target row and column,
 * refreshes that tile's view, plays the spawn sound and starts the spawn animation.
 */
package com.dralevia.battlecards.actions;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Tile;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.cards.Card;
import com.dralevia.battlecards.cards.CardBuilder;
import com.dralevia.battlecards.view.TileView;

public class SpawnCardAction extends BulkAction {

	public int row, col;
	public Card card;

	@Override
	public void execute() {
		JsonValue targetJson = data.get("target");

		this.row = targetJson.getInt("r");
		this.col = targetJson.getInt("c");

		Tile targetTile = BattleCards.API().Data().getTile(row, col);

		Card card = CardBuilder.build(data.get("card"));
		this.card = card;

		BattleCards.API().Data().setCardToTile(card, row, col);
		BattleCards.API().Data().reloadTileView(row, col);

		TileView tileView = BattleCards.API().Game().getTileView(targetTile);
		tileView.reloadData(card);

		BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.CARD_SPAWN);

		tileView.spawnCardAnimation(new Runnable() {
			@Override
			public void run() {

			}
		});

		// Completion is not tied to the animation callback; the 0.005 s timer only defers the
		// notification past this call, so the queue can move on while the spawn animation still
		// runs.
		Timer.schedule(new Timer.Task() {
			@Override
			public void run() {
				ActionQue.getInstance().notifyActionComplete(SpawnCardAction.this);
			}
		}, .005f); // minimal delay
	}
}
