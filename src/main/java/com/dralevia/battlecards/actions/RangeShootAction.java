/*
 * Plays a projectile effect from one card toward another and completes after a fixed 0.05 s,
 * without waiting for the effect. The effect is created on the source card's view and gets that
 * card's center in dynamic slot 0. It is bound to the target card's position and gets 3000 in slot
 * 2.
 */
package com.dralevia.battlecards.actions;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Tile;
import com.dralevia.battlecards.utils.BindData;
import com.dralevia.battlecards.utils.EffectActor;
import com.dralevia.battlecards.utils.MiscUtils;
import com.dralevia.battlecards.view.cards.CardView;
import com.talosvfx.talos.runtime.ScopePayload;

public class RangeShootAction extends BulkAction {

	/**
	 * Scratch vectors for the source and target centers; tmp is changed in place by sub.
	 */
	Vector2 tmp2 = new Vector2();
	Vector2 tmp = new Vector2();

	@Override
	public void execute () {
		JsonValue from = data.get("from");
		final int fromR = from.getInt("r");
		final int fromC = from.getInt("c");

		JsonValue target = data.get("target");
		final int targetR = target.getInt("r");
		final int targetC = target.getInt("c");

		int dmg = this.data.getInt("dmg", 0);
		String effect = this.data.getString("effect", "");

		// An empty or missing effect name skips all visuals, and the action still completes on the
		// timer.
		if (!effect.equals("")) {
			Tile fromTile = BattleCards.API().Data().getTile(fromR, fromC);
			Tile targetTile = BattleCards.API().Data().getTile(targetR, targetC);

			CardView fromView = fromTile.getCard().getView();
			CardView targetView = targetTile.getCard().getView();

			final EffectActor effectActor = BattleCards.API().Effects().playGameEffect(effect, fromView, 2f);
			effectActor.setPosition(0,0);
			ScopePayload scopePayload = effectActor.getScope();
			MiscUtils.getCenter(fromView, tmp2);
			scopePayload.setDynamicValue(0, tmp2);

			MiscUtils.getCenter(targetView, tmp);

			effectActor.bind(BindData.BindType.POSITION, targetView, 1);
			scopePayload.setDynamicValue(2, 3000f);

			float dist = tmp.sub(tmp2).len();

		}

		// The fixed 0.05 s lets the next queued action start while the 2 s effect may still be
		// playing.
		Timer.schedule(new Timer.Task() {
			@Override
			public void run () {
				ActionQue.getInstance().notifyActionComplete(RangeShootAction.this);
			}
		}, 0.05f);
	}
}
