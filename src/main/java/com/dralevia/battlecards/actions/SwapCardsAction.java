/*
 * Exchanges the cards on the from and target tiles by writing the swap into game data first and
 * then animating the two tile views. Each view slides to the other's position, snaps back to its
 * own and reloads with the other card, so the board looks swapped without the views changing
 * places. With an effect name, a pulsed move, a bound effect and warps run, and completion comes
 * from a one-second timer. Without one, the two quick moves share a flag so only one of them
 * releases the queue.
 */
package com.dralevia.battlecards.actions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Tile;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.cards.Card;
import com.dralevia.battlecards.utils.BindData;
import com.dralevia.battlecards.utils.EffectActor;
import com.dralevia.battlecards.utils.MiscUtils;
import com.dralevia.battlecards.view.TileView;

public class SwapCardsAction extends BulkAction {

	Vector2 fromPos = new Vector2();
	Vector2 targetPos = new Vector2();

	Vector2 midPoint = new Vector2();
	Vector2 tmp = new Vector2();

	/**
	 * Shared by the two quick moves of one swap: the first to finish sets it and posts completion,
	 * and the second clears it and returns, leaving it false for the next swap.
	 */
	private boolean dirtyBoolean = false;

	@Override
	public void execute() {
		JsonValue fromJson = data.get("from");
		int fromRow = fromJson.getInt("r");
		int fromCol = fromJson.getInt("c");

		JsonValue targetJson = data.get("target");
		int targetRow = targetJson.getInt("r");
		int targetCol = targetJson.getInt("c");

		String effectName = data.getString("effect", null);

		Tile fromTile = BattleCards.API().Data().getTile(fromRow, fromCol);
		TileView fromTileView = BattleCards.API().Game().getTileView(fromTile);

		Tile targetTile = BattleCards.API().Data().getTile(targetRow, targetCol);
		TileView targetTileView = BattleCards.API().Game().getTileView(targetTile);

		Card fromTileCard = fromTile.getCard();
		Card targetTileCard = targetTile.getCard();

		if (MiscUtils.isCurrentPlayer(targetTileCard, fromTileCard)) {
			BattleCards.API().Network().removeSavedDirection();
		}

		// These are the views' own positions captured before any move, and each move ends by
		// putting its view back at its own captured origin.
		fromPos.set(fromTileView.getX(), fromTileView.getY());
		targetPos.set(targetTileView.getX(), targetTileView.getY());

		// getMidPoint writes into the midPoint field and returns it, so this assignment keeps the
		// same object.
		midPoint = getMidPoint(fromTileView, targetTileView);

		BattleCards.API().Data().setCardToTile(fromTileCard, targetRow, targetCol);
		BattleCards.API().Data().reloadTileView(targetRow, targetCol);

		BattleCards.API().Data().setCardToTile(targetTileCard, fromRow, fromCol);
		BattleCards.API().Data().reloadTileView(fromRow, fromCol);

		if (effectName != null) {
			// While the views travel, the effect is bound to both positions and to the from view's
			// size. Once the move ends, the bindings are reattached with the roles exchanged and
			// the effect is allowed to finish.
			final EffectActor effect = BattleCards.API().Effects().playGameEffect(effectName,0,0, .7f);

			effect.bind(BindData.BindType.POSITION, fromTileView,0);
			effect.bind(BindData.BindType.POSITION, targetTileView,1);
			effect.bind(BindData.BindType.SIZE, fromTileView,1.2f,2);

			moveTo(fromTileView, targetPos, fromPos, new Runnable() {
				@Override
				public void run() {
					fromTileView.reloadData(targetTileCard);
					targetTileView.reloadData(fromTileCard);
					effect.cleanBindings();

					effect.bind(BindData.BindType.POSITION, targetTileView,0);
					effect.bind(BindData.BindType.POSITION, fromTileView,1);
					effect.bind(BindData.BindType.SIZE, fromTileView,2);

					effect.instance().allowCompletion();
				}
			});
			moveTo(targetTileView, fromPos, targetPos, null);

			BattleCards.API().Effects().animateWarp(fromTileView, 0.7f, .4f);
			BattleCards.API().Effects().animateWarp(targetTileView, 0.3f, .4f);

			// The 0.4 s delay equals the length of moveTo's scale pulse (0.15 + 3 × 0.05 + 0.1),
			// so the inward warp at the midpoint fires as the views start to slide.
			Timer.schedule(new Timer.Task() {
				@Override
				public void run() {
					BattleCards.API().Effects().animateWarp(midPoint.x, midPoint.y, -.7f, .2f);
				}
			}, .4f);

			BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.ABILITY_SWAP);
			// The release here waits on this timer, not on the move callbacks; a moveTo takes
			// about 0.6 s, so one second covers it.
			Timer.schedule(new Timer.Task() {
				@Override
				public void run() {
					// release
					ActionQue.getInstance().notifyActionComplete(SwapCardsAction.this);
				}
			}, 1f);
		} else {
			moveToQuick(fromTileView, targetPos, fromPos, new Runnable() {
				@Override
				public void run() {
					fromTileView.reloadData(targetTileCard);
					targetTileView.reloadData(fromTileCard);
				}
			});
			moveToQuick(targetTileView, fromPos, targetPos);
		}
	}

	/**
	 * Returns the stage-space point halfway between the two views' centres; for example, centres
	 * at (100, 50) and (300, 150) give (200, 100).
	 */
	private Vector2 getMidPoint(TileView fromTileView, TileView targetTileView) {
		tmp.set(fromTileView.getWidth() / 2f, fromTileView.getHeight() / 2f);
		fromTileView.localToStageCoordinates(tmp);

		midPoint.set(targetTileView.getWidth() / 2f, targetTileView.getHeight() / 2f);
		targetTileView.localToStageCoordinates(midPoint);

		midPoint.set((midPoint.x - tmp.x) / 2f + tmp.x, (midPoint.y - tmp.y) / 2f + tmp.y);
		return midPoint;
	}

	private void moveToQuick(final Group actor, Vector2 target, final Vector2 origin) {
		moveToQuick(actor, target, origin, null);
	}

	private void moveToQuick(final Group actor, Vector2 target, final Vector2 origin, final Runnable postRunnable) {
		actor.clearActions();
		actor.setTransform(true);

		actor.addAction(Actions.sequence(
				Actions.moveTo(target.x, target.y, 0.2f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						actor.setTransform(false);
						actor.setPosition(origin.x, origin.y);
						if (postRunnable != null)
							postRunnable.run();


						if (!dirtyBoolean) {
							dirtyBoolean = true;
						} else {
							dirtyBoolean = false;
							return;
						}

						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								ActionQue.getInstance().notifyActionComplete(SwapCardsAction.this);
							}
						});
					}
				})
		));
	}

	/**
	 * Pulses the scale for 0.4 s, then slides to target over 0.2 s while the scale snaps back to
	 * 1. Finally it resets to origin and runs postRunnable. bringToTop draws the moving view above
	 * its neighbours.
	 */
	private void moveTo(final Group actor, Vector2 target, final Vector2 origin, final Runnable postRunnable) {
		actor.clearActions();
		// A scene2d Group only renders its scale when transform is on; it is switched off again
		// once the move ends.
		actor.setTransform(true);
		MiscUtils.bringToTop(actor);
		actor.addAction(Actions.sequence(
				Actions.scaleTo(1.2f, 1.2f, 0.15f),
				Actions.scaleTo(1.15f, 1.15f, 0.05f),
				Actions.scaleTo(1.17f, 1.17f, 0.05f),
				Actions.scaleTo(1.12f, 1.12f, 0.05f),
				Actions.scaleTo(1.4f, 1.4f, 0.1f),
				Actions.parallel(
						Actions.moveTo(target.x, target.y, 0.2f),
						Actions.scaleTo(1f, 1f)
				),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						actor.setTransform(false);
						actor.setPosition(origin.x, origin.y);
						if (postRunnable != null)
							postRunnable.run();
					}
				})
		));
	}
}
