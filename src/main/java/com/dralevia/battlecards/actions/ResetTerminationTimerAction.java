/*
 * Restarts the countdown in the cooldown stat of the card on the target tile. If that stat is null
 * or not a StatZoo.CountDown, nothing changes. Completion is reported immediately in every case.
 */
package com.dralevia.battlecards.actions;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Tile;
import com.dralevia.battlecards.cards.Card;
import com.dralevia.battlecards.view.cards.stats.ACardStatView;
import com.dralevia.battlecards.view.cards.stats.StatZoo;

public class ResetTerminationTimerAction extends BulkAction {

	@Override
	public void execute () {
		JsonValue target = data.get("target");
		final int targetR = target.getInt("r");
		final int targetC = target.getInt("c");

		Tile targetTile = BattleCards.API().Data().getTile(targetR, targetC);
		Card card = targetTile.getCard();

		ACardStatView stat = card.getView().getStat("cooldown");

		if (stat instanceof StatZoo.CountDown) {
			((StatZoo.CountDown)stat).resetTimer();
		}

		ActionQue.getInstance().notifyActionComplete(this);
	}
}
