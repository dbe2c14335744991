/*
 * Plays a named visual effect at a board tile or at the origin, optionally filling its dynamic
 * values. It then optionally shakes the camera and reports completion either immediately or after
 * a delay. An unknown effect name skips only the effect part; the shake and the completion still
 * happen.
 */
package com.dralevia.battlecards.actions;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Tile;
import com.dralevia.battlecards.utils.EffectActor;
import com.dralevia.battlecards.view.TileView;

public class PlayEffectAction extends BulkAction {

	/**
	 * Reused for each tile entry's conversion to stage coordinates.
	 */
	private Vector2 tmp = new Vector2();

	@Override
	public void execute () {
		String effectName = this.data.getString("name");
		boolean hasEffect = BattleCards.API().Resources().getEffectDescriptor(effectName) != null;
		if (hasEffect) {
			float duration = this.data.getFloat("duration", 1f);
			EffectActor effectActor;
			if (this.data.hasChild("location")) {
				JsonValue location = this.data.get("location");
				int r = location.getInt("r");
				int c = location.getInt("c");

				Tile tile = BattleCards.API().Data().getTile(r, c);
				TileView tileView = BattleCards.API().Game().getTileView(tile);
				effectActor = BattleCards.API().Effects().playGameEffect(effectName, tileView, duration);
			} else {
				effectActor = BattleCards.API().Effects().playGameEffect(effectName, 0,0, duration);
			}

			if (this.data.hasChild("inject")) {
				JsonValue inject = this.data.get("inject");
				int index = 0;
				// Entries fill dynamic slots in order. A number is passed as an int; any other
				// entry is read as a tile, with a missing r or c defaulting to 0, and that tile's
				// center in stage coordinates is passed. E.g. [{r:1,c:2}, 5] sets slot 0 to the
				// center of tile (1,2) and slot 1 to 5.
				for (JsonValue inj : inject) {
					if (!inj.isNumber()) {
						int r = inj.getInt("r", 0);
						int c = inj.getInt("c", 0);
						Tile tile = BattleCards.API().Data().getTile(r, c);
						TileView tileView = BattleCards.API().Game().getTileView(tile);
						tmp.set(tileView.getWidth()/2, tileView.getHeight()/2);
						tileView.localToStageCoordinates(tmp);
						effectActor.getScope().setDynamicValue(index, tmp);
					} else {
						effectActor.getScope().setDynamicValue(index, inj.asInt());
					}
					index++;
				}
			}
		}

		if (this.data.getBoolean("shake", false)) {
			float delay = this.data.getFloat("shakeDelay", 0.0f);
			if (delay > 0) {

				Timer.schedule(new Timer.Task() {
					@Override
					public void run () {
						BattleCards.API().Game().shakeCamera();
					}
				}, delay);
			} else {
				BattleCards.API().Game().shakeCamera();
			}
		}

		// Completion waits only when a delay key is present, and it does not depend on the shake
		// delay.
		if (this.data.hasChild("delay")) {
			float delay = this.data.getFloat("delay", 0.0f);
			Timer.schedule(new Timer.Task() {
				@Override
				public void run () {
					ActionQue.getInstance().notifyActionComplete(PlayEffectAction.this);
				}
			}, delay);
		} else {
			ActionQue.getInstance().notifyActionComplete(this);
		}
	}
}
