/*
 * Moves a card from one board tile to another. The board data is updated at once; then the source
 * tile view slides to the target, and a final runnable puts the card on the target view, hides the
 * source view, returns it to its place and reports completion. Moves between opposite edges
 * animate as a wrap, leaving through one side and entering the target from the other.
 */
package com.dralevia.battlecards.actions;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Tile;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.cards.PlayerCard;
import com.dralevia.battlecards.utils.MiscUtils;
import com.dralevia.battlecards.view.TileView;

public class MoveCardToTileAction extends BulkAction {

	/**
	 * Recomputed on every execute; true when MiscUtils.isCurrentPlayer accepts the moved card.
	 */
	public boolean isCurrentPlayer = false;

	@Override
	public void execute () {
		JsonValue from = data.get("from");
		JsonValue to = data.get("to");
		final int fromR = from.getInt("r");
		final int fromC = from.getInt("c");
		final int toR = to.getInt("r");
		final int toC = to.getInt("c");
		Tile fromTile = BattleCards.API().Data().getTile(fromR, fromC);
		final Tile toTile = BattleCards.API().Data().getTile(toR, toC);
		BattleCards.API().Data().setCardToTile(fromTile.getCard(), toR, toC);

		// check if it is the current player's card
		isCurrentPlayer = false;
		if (MiscUtils.isCurrentPlayer(fromTile.getCard())) {
			isCurrentPlayer = true;
			((PlayerCard)fromTile.getCard()).getView().startCooldown();
		}

		final TileView tileViewToMove = BattleCards.API().Game().getTileView(fromTile);
		final TileView tileViewTarget = BattleCards.API().Game().getTileView(toTile);
		// The start position is captured so the source view can be put back after it has slid away
		// and been made transparent.
		final float origX = tileViewToMove.getX();
		final float origY = tileViewToMove.getY();

		BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.CARD_MOVE);

		RunnableAction action = Actions.run(new Runnable() {
			@Override
			public void run () {
				tileViewTarget.setCard(toTile.getCard());
				tileViewToMove.getColor().a = 0;
				tileViewTarget.reloadData(toTile.getCard());
				tileViewTarget.getColor().a = 1;

				tileViewToMove.setPosition(origX, origY);

				MiscUtils.bringToTop(tileViewTarget);
				ActionQue.getInstance().notifyActionComplete(MoveCardToTileAction.this);
			}
		});

		// Wrap path: move half a tile away from the target, jump to half a tile beyond the target
		// on that side, then move half a tile toward it. The signum gives ±1 per axis, or 0 if
		// aligned. E.g. from x=0 to a target at x=400 with width 100: signum(-400) is -1, so move
		// to -50, jump to 450, move to 400.
		if (checkToWrap(fromC, fromR, toC, toR)) {
			tileViewToMove.addAction(Actions.sequence(
				// animate wrap
				Actions.moveBy(Math.signum(origX - tileViewTarget.getX()) * tileViewToMove.getWidth() / 2f, Math.signum(origY - tileViewTarget.getY()) * tileViewToMove.getHeight() / 2f, 0.05f),
				Actions.run(new Runnable() {
					@Override
					public void run () {
						float newX = tileViewTarget.getX() - Math.signum(origX - tileViewTarget.getX()) * tileViewToMove.getWidth() / 2f;
						float newY = tileViewTarget.getY() - Math.signum(origY - tileViewTarget.getY()) * tileViewToMove.getHeight() / 2f;
						tileViewToMove.setPosition(newX, newY);
					}
				}),
				Actions.moveBy(Math.signum(origX - tileViewTarget.getX()) * tileViewToMove.getWidth() / 2f, Math.signum(origY - tileViewTarget.getY()) * tileViewToMove.getHeight() / 2f, 0.05f),
				action
			));
		} else {
			tileViewToMove.addAction(Actions.sequence(
				Actions.moveTo(tileViewTarget.getX(), tileViewTarget.getY(), 0.1f),
				action
			));
		}
	}

	/**
	 * Reports a wrap when the move goes between column 0 and the last column in either direction,
	 * or between row 0 and the last row in either direction, whatever the other coordinate is.
	 */
	private boolean checkToWrap (int fromC, int fromR, int toC, int toR) {
		int rowCount = BattleCards.API().Data().ROW_COUNT;
		int columnCount = BattleCards.API().Data().COL_COUNT;

		boolean wrapRight = fromC == 0 && toC == columnCount - 1;
		boolean wrapLeft = fromR == 0 && toR == rowCount - 1;
		boolean wrapTop = fromC == columnCount - 1 && toC == 0;
		boolean wrapBottom = fromR == rowCount - 1 && toR == 0;

		return (wrapRight || wrapLeft || wrapTop || wrapBottom);
	}
}
