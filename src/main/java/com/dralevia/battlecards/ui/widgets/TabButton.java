/*
 * Tab button holding two styles that share a grey disabled look: a passive blue one from
 * createButtonStyle and an active red one built in the constructor. setActive swaps between them.
 */
package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.dralevia.battlecards.BattleCards;

public abstract class TabButton extends BaseButton {
	protected Button.ButtonStyle passiveButtonStyle;
	protected Button.ButtonStyle activeButtonStyle;

	public TabButton() {
		// Built after the superclass constructor, so the active style exists before setActive can
		// be called.
		createActiveButtonStyle();
	}

	@Override
	protected Button.ButtonStyle createButtonStyle() {
		passiveButtonStyle = new Button.ButtonStyle();
		passiveButtonStyle.up = BattleCards.API().Resources().obtainDrawable("small-btn-blue");
		passiveButtonStyle.down = BattleCards.API().Resources().obtainDrawable("small-btn-blue-pressed");
		passiveButtonStyle.disabled = BattleCards.API().Resources().obtainDrawable("small-btn-grey");
		return passiveButtonStyle;
	}

	protected Button.ButtonStyle createActiveButtonStyle() {
		activeButtonStyle = new Button.ButtonStyle();
		activeButtonStyle.up = BattleCards.API().Resources().obtainDrawable("small-btn-red");
		activeButtonStyle.down = BattleCards.API().Resources().obtainDrawable("small-btn-red-pressed");
		activeButtonStyle.disabled = BattleCards.API().Resources().obtainDrawable("small-btn-grey");
		return activeButtonStyle;
	}

	public void setActive(boolean active) {
		if (active) {
			this.setStyle(activeButtonStyle);
		} else {
			this.setStyle(passiveButtonStyle);
		}
	}
}
