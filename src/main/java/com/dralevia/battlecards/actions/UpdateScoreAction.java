/*
 * Shows the two scores from the action data in the battle UI, then removes every buff in the
 * global game config's buffMap from the UI before releasing the queue.
 */
package com.dralevia.battlecards.actions;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.data.BuffData;

public class UpdateScoreAction extends BulkAction {

	@Override
	public void execute() {
		int playerOneScore = data.getInt("playerOneScore", 0);
		int playerTwoScore = data.getInt("playerTwoScore", 0);

		String playerOneHash = data.getString("playerOneHash", "");

		String playerHash = BattleCards.API().Network().getPlayerHash();

		// A matching hash means this client is player one; otherwise the pair is swapped, so
		// scores 3 and 5 are shown as 5, 3.
		if (playerOneHash.equals(playerHash)) {
			BattleCards.API().UI().getBattleUI().setScore(playerOneScore, playerTwoScore);
		} else {
			BattleCards.API().UI().getBattleUI().setScore(playerTwoScore, playerOneScore);
		}

		removeAllBuffs();

		ActionQue.getInstance().notifyActionComplete(this);
	}

	private void removeAllBuffs() {
		for (ObjectMap.Entry<?, BuffData> buffEntry : BattleCards.API().Game().getGlobalGameConfig().buffMap) {
			BattleCards.API().UI().getBattleUI().removeBuff(buffEntry.value);
		}
	}
}
