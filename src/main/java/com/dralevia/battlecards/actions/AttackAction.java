/*
 * Animates one card attacking another. The attacker's tile view grows and lunges to the target
 * tile, which triggers a camera shake and a hit particle, and then it shrinks back to where it
 * started. Hit sounds are played with hit_strength set from expectedDamage, which defaults to 25.
 * When the two tiles sit on opposite edges of the board, the lunge goes out past the attacker's
 * own edge and comes in from beyond the target instead of crossing the board. At the end it fires
 * AttackActionEvent, which carries this action and its targetCard, and then completes.
 */
package com.dralevia.battlecards.actions;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Tile;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.audio.WwiseController;
import com.dralevia.battlecards.cards.Card;
import com.dralevia.battlecards.cards.PlayerCard;
import com.dralevia.battlecards.events.AttackActionEvent;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.utils.MiscUtils;
import com.dralevia.battlecards.view.TileView;

public class AttackAction extends BulkAction {

	/**
	 * Set from the target tile before any animation, so event listeners can read it.
	 */
	public Card targetCard;

	@Override
	public void execute () {
		data.getString("type");
		JsonValue fromTileData = data.get("from");
		JsonValue toTileData = data.get("to");

		int fromRow = fromTileData.getInt("r");
		int fromCol = fromTileData.getInt("c");

		int toRow = toTileData.getInt("r");
		int toCol = toTileData.getInt("c");

		float expectedDamage = data.getFloat("expectedDamage", 25);

		Tile fromTile = BattleCards.API().Data().getTile(fromRow, fromCol);
		Tile toTile = BattleCards.API().Data().getTile(toRow, toCol);

		targetCard = toTile.getCard();

		TileView fromTileView = BattleCards.API().Game().getTileView(fromTile);
		TileView toTileView = BattleCards.API().Game().getTileView(toTile);

		// Captured before anything moves, so the return leg ends at the original position.
		float startingX = fromTileView.getX();
		float startingY = fromTileView.getY();

		BattleCards.API().Game().setToTop(fromTileView);

		// Scene2d applies scaling to a group only while transform is on; it is turned off again
		// when the animation ends.
		fromTileView.setTransform(true);

		// isCurrentPlayer being true here means the attacker is a PlayerCard, as the cast
		// requires.
		if (MiscUtils.isCurrentPlayer(fromTile.getCard())) {
			((PlayerCard) fromTile.getCard()).getView().startCooldown();
		}

		BattleCards.API().Audio().setRTPCValue("hit_strength", expectedDamage, WwiseController.GLOBAL);

		BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.CARD_HIT);

		Card fromCard = fromTile.getCard();
		if (fromCard instanceof PlayerCard) {
			PlayerCard pc = (PlayerCard) fromCard;
			// The sword sound plays only when the attacking player holds a weapon.
			if (pc.getWeapon() != null) {
				BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.SWORD_HIT);
			}
		}

		final com.badlogic.gdx.scenes.scene2d.Action to;
		final com.badlogic.gdx.scenes.scene2d.Action back;

		// A straight lunge is two 0.1-second moves. A wrap lunge is two 0.05-second half-tile
		// moves with a jump between them, so both kinds take the same time.
		if (!checkToWrap(fromCol, fromRow, toCol, toRow)) {
			to = Actions.moveTo(toTileView.getX(), toTileView.getY(), 0.1f);
			back = Actions.moveTo(startingX, startingY, 0.1f);
		} else {
			// Attacking from column 0 to the last column: startingX is less than the target's x,
			// so the signum is -1. The tile first moves left by half its width, jumps to target x
			// plus half a width, and slides left onto the target. On the axis where both tiles
			// match, the signum is 0 and nothing moves.
			to = Actions.sequence(
					Actions.moveBy(
							Math.signum(startingX-toTileView.getX()) * fromTileView.getWidth() / 2f,
							Math.signum(startingY-toTileView.getY()) * fromTileView.getHeight() / 2f,
							0.05f),
					Actions.run(new Runnable() {
						@Override
						public void run () {
							float targetX = toTileView.getX() - Math.signum(startingX-toTileView.getX()) * fromTileView.getWidth() / 2f;
							float targetY = toTileView.getY() - Math.signum(startingY-toTileView.getY()) * fromTileView.getHeight() / 2f;
							fromTileView.setPosition(targetX, targetY);
						}
					}),
					Actions.moveBy(
							Math.signum(startingX-toTileView.getX()) * fromTileView.getWidth() / 2f,
							Math.signum(startingY-toTileView.getY()) * fromTileView.getHeight() / 2f,
							0.05f)
			);
			// Mirrors the lunge. For the same example it moves right half a width from the target,
			// jumps to starting x minus half a width, and slides right back to starting x.
			back = Actions.sequence(
					Actions.moveBy(
							-Math.signum(startingX-toTileView.getX()) * fromTileView.getWidth() / 2f,
							-Math.signum(startingY-toTileView.getY()) * fromTileView.getHeight() / 2f,
							0.05f),
					Actions.run(new Runnable() {
						@Override
						public void run () {
							float targetX = startingX - Math.signum(toTileView.getX()-startingX) * fromTileView.getWidth() / 2f;
							float targetY = startingY - Math.signum(toTileView.getY()-startingY) * fromTileView.getHeight() / 2f;
							fromTileView.setPosition(targetX, targetY);
						}
					}),
					Actions.moveBy(
							-Math.signum(startingX-toTileView.getX()) * fromTileView.getWidth() / 2f,
							-Math.signum(startingY-toTileView.getY()) * fromTileView.getHeight() / 2f,
							0.05f)
			);
		}

		fromTileView.addAction(Actions.sequence(
				Actions.parallel(
						Actions.scaleTo(1.25f, 1.25f, 0.1f, Interpolation.pow3Out),
						to
				),
				Actions.run(new Runnable() {
					@Override
					public void run () {
						BattleCards.API().Game().shakeCamera();
						BattleCards.API().Effects().playGameEffect("particle-game-player-hit", toTileView, 1f);
					}
				}),
				Actions.parallel(
						back,
						Actions.scaleTo(1f, 1f, 0.1f, Interpolation.pow3In)
				),
				Actions.run(new Runnable() {
					@Override
					public void run () {
						// Fired before notifyActionComplete returns this action to its pool, so
						// listeners still see targetCard.
						AttackActionEvent attackActionEvent = EventManager.getInstance().obtainEvent(AttackActionEvent.class);
						attackActionEvent.setAction(AttackAction.this);
						EventManager.getInstance().fireEvent(attackActionEvent);

						fromTileView.setTransform(false);
						ActionQue.getInstance().notifyActionComplete(AttackAction.this);
					}
				})
		));
	}

	/**
	 * True when one tile is at index 0 and the other at the last index on either axis. For
	 * example, with five columns an attack from column 4 to column 0 wraps.
	 */
	private boolean checkToWrap (int fromCol, int fromRow, int toCol, int toRow) {
		final int rowCount = BattleCards.API().Data().ROW_COUNT;
		final int colCount = BattleCards.API().Data().COL_COUNT;

		return (fromCol == 0 && toCol == colCount-1) || (fromRow == 0 && toRow == rowCount-1)
				 || (fromCol == colCount-1 && toCol == 0) || (fromRow == rowCount-1 && toRow == 0);
	}
}
