/*
 * Marks the game finished through the network layer and posts the termination sound, then plays a
 * sequence on the tile. After 0.1 s a death particle effect and a strong camera shake start, the
 * tile fades out over 0.2 s, and then completion is reported to ActionQue. finishGame runs before
 * any of the animation.
 */
package com.dralevia.battlecards.actions;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Tile;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.cards.Card;
import com.dralevia.battlecards.view.TileView;
import com.dralevia.battlecards.view.cards.CardView;

public class PlayerTerminatedAction extends CardBulkAction {

	@Override
	public void execute (final Tile tile, final TileView tileView, final Card card, CardView view) {
		BattleCards.API().Network().finishGame();
		BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.PLAYER_TERMINATED);
		tileView.addAction(Actions.sequence(
			Actions.delay(0.1f),
			Actions.run(new Runnable() {
				@Override
				public void run () {
					BattleCards.API().Effects().playGameEffect("particle-game-player-death", tileView, 1);
					BattleCards.API().Game().shakeCamera(14, 100f, 0.7f);
				}
			}),
			Actions.fadeOut(0.2f),
			Actions.run(new Runnable() {
				@Override
				public void run () {
					ActionQue.getInstance().notifyActionComplete(PlayerTerminatedAction.this);
				}
			})
		));
	}
}
