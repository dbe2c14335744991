/*
 * A green text button that opens the create-clan dialog when clicked.
 */
package com.dralevia.battlecards.ui.widgets.clans;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.ui.widgets.buttons.TextButton;

public class CreateNewClanButton extends TextButton {

	/**
	 * Field initializers run after the super constructor returns and before the rest of the
	 * constructor body, so this is non-null when added below.
	 */
	private ClickListener clickListener = new ClickListener() {
		@Override
		public void clicked (InputEvent event, float x, float y) {
			BattleCards.API().UI().Dialogs().showCreateClanDialog();
		}
	};

	public CreateNewClanButton () {
		super(I18NKeys.CLAN_CREATE_NEW, "btn-green");

		addListener(clickListener);
	}
}
