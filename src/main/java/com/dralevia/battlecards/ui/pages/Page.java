/*
 * Base for full-screen pages: a touchable Table whose build adds a growing container for
 * subclasses to fill. It offers an optional bottom bar with a close button, and closePage, which
 * returns the UI to the main page in its previous state and then calls the subclass's onPageClose.
 */
package com.dralevia.battlecards.ui.pages;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.ui.widgets.buttons.TextButton;

public abstract class Page extends Table {

	protected Table container;

	/**
	 * build runs here, before subclass field initializers, so a subclass field set in build must
	 * have no initializer.
	 */
	public Page() {
		build();
	}

	protected void build() {
		setTouchable(Touchable.enabled);
		add(container = new Table()).grow();
	}

	protected void initCloseButton () {
		TextButton backBtn = new TextButton(I18NKeys.CLOSE, "btn-blue");
		backBtn.addListener(new ClickListener()    {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
				closePage();
			}
		});
		Table tableBottom = new Table();
		tableBottom.setBackground(BattleCards.API().Resources().obtainDrawable("table-bottom"));
		tableBottom.add(backBtn).height(126).minWidth(226).expand();
		container.padBottom(-25);
		row();
		add(tableBottom).height(250).growX();
	}

	public void closePage() {
		BattleCards.API().UI().setPageMainInPreviousState();
		onPageClose();
	}

	public abstract void onPageClose ();

	public abstract boolean hasCurrencyAndXPWidget();
}
