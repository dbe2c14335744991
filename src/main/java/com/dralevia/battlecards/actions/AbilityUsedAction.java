/*
 * Shows, when the opponent uses an ability card, a copy of that card rising from the opponent's
 * card and, if the message names a target tile, a second copy thrown onto that tile with the
 * opponent arrow pointing at it. When the current player is the one who used the card, nothing is
 * shown and the action completes at once. Each of the two animations sets its own flag when it
 * ends. Whichever ends second reports completion to ActionQue, so the queue is told once, only
 * after both are done.
 */
package com.dralevia.battlecards.actions;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Tile;
import com.dralevia.battlecards.data.AbilityCardInstanceData;
import com.dralevia.battlecards.ui.DynamicArrow;
import com.dralevia.battlecards.ui.cards.HandCardWidget;
import com.dralevia.battlecards.utils.MiscUtils;
import com.dralevia.battlecards.view.TileView;
import com.dralevia.battlecards.view.cards.CardView;

public class AbilityUsedAction extends BulkAction {
	public String cardName;

	/**
	 * Centre of the opponent's card in battle UI coordinates. The delayed throw task reads this
	 * field again when it fires.
	 */
	private final Vector2 opponentScreenToLocalPosition = new Vector2();

	/**
	 * Filled with the used card's name and shared by both widgets.
	 */
	private final AbilityCardInstanceData cardInstanceData = new AbilityCardInstanceData();
	final HandCardWidget usedCardWidget = new HandCardWidget();
	final HandCardWidget thrownCardWidget = new HandCardWidget();

	/**
	 * These flags let the two animations, which end independently, decide between them which one
	 * reports completion.
	 */
	private boolean cardUsedAnimationEnded = false;
	private boolean cardThrowAnimationEnded = false;

	@Override
	public void execute() {
		// Cleared on every run because pooled instances are reused and keep the flags from their
		// last use.
		cardUsedAnimationEnded = false;
		cardThrowAnimationEnded = false;
		cardName = data.getString("card");
		String triggerer = data.getString("playerId");
		JsonValue target = data.get("target");

		if (!MiscUtils.isCurrentPlayer(triggerer)) {

			cardInstanceData.set(cardName, 0, 0);
			CardView view = BattleCards.API().Data().getOpponentTile().getCard().getView();
			// Starts at the card view's local centre, for example (60, 80) for a 120 by 160 view,
			// then converts it to screen and then to battle UI coordinates.
			opponentScreenToLocalPosition.set(view.getWidth() / 2, view.getHeight() / 2);
			view.localToScreenCoordinates(opponentScreenToLocalPosition);
			BattleCards.API().UI().getBattleUI().screenToLocalCoordinates(opponentScreenToLocalPosition);

			float animDuration;
			// The tutorial uses a slower pop-up, 0.8 seconds against 0.6.
			if (BattleCards.API().Game().getUserData().isInTutorial()) {
				animDuration = 0.8f;
			} else {
				animDuration = 0.6f;
			}

			initCardWidget(usedCardWidget, cardInstanceData, opponentScreenToLocalPosition);
			cardUsedAnimation(usedCardWidget, animDuration);

			if (target != null) {
				final float finalAnimDuration = animDuration;
				// The throw is delayed by the same duration as the pop-up, so the second card
				// appears as the first one finishes.
				Timer.schedule(new Timer.Task() {
					@Override
					public void run () {
						initCardWidget(thrownCardWidget, cardInstanceData, opponentScreenToLocalPosition);

						int row = target.getInt("r");
						int col = target.getInt("c");

						Tile tile = BattleCards.API().Data().getTile(row, col);
						TileView tileView = BattleCards.API().Game().getTileView(tile);
						Vector2 tilePosition = new Vector2(tileView.getWidth() / 2, tileView.getHeight() / 2);
						tileView.localToScreenCoordinates(tilePosition);
						BattleCards.API().UI().getBattleUI().screenToLocalCoordinates(tilePosition);

						cardThrowAnimation(thrownCardWidget, view, tilePosition.x, tilePosition.y);
					}
				}, finalAnimDuration);

			} else {
				// With no target the throw counts as already done, so the end of the pop-up alone
				// completes the action.
				cardThrowAnimationEnded = true;
			}
		} else {
			// Nothing is animated for the player's own card, so this action returns to its pool
			// and the next queued action starts.
			ActionQue.getInstance().notifyActionComplete(this);
		}
	}

	private void initCardWidget(HandCardWidget cardWidget, AbilityCardInstanceData data, Vector2 position) {
		cardWidget.setData(data);
		// Offsets by half the widget size so that its centre lands on the given point.
		cardWidget.setPosition(position.x - cardWidget.getWidth() / 2, position.y - cardWidget.getHeight() / 2);
		BattleCards.API().UI().getBattleUI().addActor(cardWidget);
	}

	private void cardThrowAnimation (final HandCardWidget cardWidget, final CardView from, float x, float y) {
		cardWidget.setTransform(true);
		cardWidget.setOrigin(Align.center);
		cardWidget.setScale(.8f);
		// Starts invisible; the parallel fadeIn brings it up over 0.1 seconds while it flies.
		cardWidget.getColor().a = 0;

		DynamicArrow opponentArrow = BattleCards.API().UI().getBattleUI().getOpponentArrow();
		opponentArrow.setFrom(from);
		opponentArrow.setTo(cardWidget, true);

		BattleCards.API().UI().getBattleUI().showOpponentArrow();

		float animDuration;
		if (BattleCards.API().Game().getUserData().isInTutorial()) {
			animDuration = 0.25f;
		} else {
			animDuration = 0.1f;
		}

		// The move and the scale from 0.8 to 1 share one duration. A 0.05-second pause follows,
		// then the arrow is hidden, then a 0.05-second fade, then the widget is removed and the
		// flag is set.
		cardWidget.addAction(Actions.parallel(
				Actions.sequence(
						Actions.scaleTo(1f,1f, animDuration),
						Actions.delay(0.05f),
						Actions.run(new Runnable() {
							@Override
							public void run () {
								BattleCards.API().UI().getBattleUI().hideOpponentArrow();
							}
						}),
						Actions.fadeOut(0.05f),
						Actions.run(new Runnable() {
							@Override
							public void run () {
								cardWidget.remove();
								cardThrowAnimationEnded = true;
								if (cardUsedAnimationEnded) ActionQue.getInstance().notifyActionComplete(AbilityUsedAction.this);
							}
						})
				),
				Actions.fadeIn(.1f),
				Actions.moveTo(x - cardWidget.getWidth() / 2, y - cardWidget.getHeight() / 2, animDuration)
		));

	}

	/**
	 * Quarter-circle ease-out: 0 gives 0, 0.5 gives about 0.866 and 1 gives 1, so the scale
	 * changes quickly at first and settles at the end.
	 */
	public final Interpolation curve = new Interpolation() {
		@Override
		public float apply(float a) {
			return (float)Math.sqrt(1.0 - Math.pow(a - 1.0f, 2));
		}
	};

	private void cardUsedAnimation (final HandCardWidget cardWidget, float duration) {
		cardWidget.setTransform(true);
		cardWidget.setOrigin(Align.center);
		cardWidget.setScale(.2f);
		cardWidget.getColor().a = 0;

		MoveByAction move = Actions.moveBy(0, 120, duration, Interpolation.smooth);

		// The sequence uses eight equal slices: three scale steps (grow, squash width to 0, grow
		// back) and then a five-slice fade. It ends with the moveBy. For 0.6 seconds each slice is
		// 0.075 and the fade is 0.375.
		float durationCut = duration / 8;
		cardWidget.addAction(Actions.parallel(
				move,
				Actions.fadeIn(durationCut, Interpolation.fastSlow),
				Actions.sequence(
						Actions.scaleTo(.8f, .8f, durationCut, curve),
						Actions.scaleTo(0, .8f, durationCut, curve),
						Actions.scaleTo(.8f, .8f, durationCut, curve),
						Actions.fadeOut(durationCut * 5, Interpolation.slowFast),
						Actions.run(() -> {
							cardUsedAnimationEnded = true;
							if (cardThrowAnimationEnded) ActionQue.getInstance().notifyActionComplete(AbilityUsedAction.this);
							cardWidget.remove();
						})
						)
				)
		);
	}
}
