/*
 * Animates a smash along a row. It plays a sound and a particle effect centered on the target
 * tile, then slides that tile view out to the right and back in from the left to its original x.
 * Completion is reported when the tile lands.
 */
package com.dralevia.battlecards.actions;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Tile;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.utils.EffectActor;
import com.dralevia.battlecards.view.TileView;

public class RowSmashAction extends BulkAction {

	Vector2 tmp = new Vector2();

	@Override
	public void execute () {
		JsonValue target = data.get("target");
		final int targetR = target.getInt("r");
		final int targetC = target.getInt("c");

		Tile targetTile = BattleCards.API().Data().getTile(targetR, targetC);

		final TileView tileView = BattleCards.API().Game().getTileView(targetTile);

		// Counts the columns from the target to the board end, the target included: with 6 columns
		// and targetC 2, 4 tiles of width 100 give 4 × 100 + 20 = 420.
		float remaining_row = BattleCards.API().Data().COL_COUNT - targetC;
		float moveAmount = remaining_row * tileView.getWidth() + 20f;

		final float originX = tileView.getX();

		// Drops any running animation on this view so it cannot move the view during the smash
		// sequence.
		tileView.clearActions();

		BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.ABILITY_SMASH);

		EffectActor effectActor = BattleCards.API().Effects().playGameEffect("particle-game-row-smash", 0, 0, 1);

		tmp.set(tileView.getWidth() / 2, tileView.getHeight() / 2);
		tileView.localToStageCoordinates(tmp);
		effectActor.getScope().setDynamicValue(0, tmp);
		// The sequence is a 10 px wind-up left, then a shake, then a push right by moveAmount + 80
		// that ends moveAmount + 70 past the start. The view then jumps to -width, just off the
		// left edge, and slides back to originX.
		tileView.addAction(Actions.sequence(
			Actions.moveBy(-10, 0, 0.20f, Interpolation.exp5Out),
			Actions.run(new Runnable() {
				@Override
				public void run () {
					BattleCards.API().Game().shakeCamera(7, 40f, 0.8f);
				}
			}),
			Actions.moveBy(moveAmount + 10 + 70, 0, 0.15f),
			Actions.run(new Runnable() {
				@Override
				public void run () {
					tileView.setX(-tileView.getWidth());
				}
			}),
			Actions.moveTo(originX, tileView.getY(), 0.1f, Interpolation.pow2Out),
			Actions.run(new Runnable() {
				@Override
				public void run () {
					ActionQue.getInstance().notifyActionComplete(RowSmashAction.this);
				}
			})));
	}


}
