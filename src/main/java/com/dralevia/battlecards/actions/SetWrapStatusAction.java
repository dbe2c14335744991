/*
 * Turns board wrapping on or off from isWrap, which defaults to on. The border animates out when
 * wrapping is on and in when it is off, and the action completes immediately.
 */
package com.dralevia.battlecards.actions;

import com.dralevia.battlecards.BattleCards;

public class SetWrapStatusAction extends BulkAction {

	@Override
	public void execute () {
		boolean isWrap = this.data.getBoolean("isWrap", true);

		BattleCards.API().Game().boardWrapDisabled = !isWrap;
		if (isWrap){
			BattleCards.API().Game().getBorder().animOut();
		}else {
			BattleCards.API().Game().getBorder().animIn();
		}

		ActionQue.getInstance().notifyActionComplete(this);
	}
}
