/*
 * Builds a menu panel anchored to the dialog's top-right corner: a framed background, an inner
 * box, and a column of buttons that a subclass supplies. The constructor runs build once, which
 * calls the subclass's buildMenuItems; each createMenuItem call there registers its button, and
 * build then stacks the registered buttons in creation order. The show and hide hooks animate the
 * main table between half scale at 0.2 alpha and full size at full alpha over 0.05 s, pivoting on
 * the top-right corner. Transform is switched on only while an animation runs.
 */
package com.dralevia.battlecards.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.ui.widgets.buttons.MenuItemButton;

public abstract class MenuDialog extends AnimatedDialog {

	/**
	 * Buttons made through createMenuItem, in creation order; build lays them out once, so items
	 * registered after construction are kept here but never added to the table.
	 */
	private Array<MenuItemButton> registeredMenuItems = new Array<>();

	protected MenuDialog(int width, int height) {
		super(width, height);

		mainTableCell.top().right();
		mainTableCell.padRight(16);

		build();
	}

	private void build() {
		mainTable.setBackground(BattleCards.API().Resources().obtainDrawable("dialog-bg"));

		Table insideTable = new Table();
		insideTable.pad(18);
		insideTable.setBackground(BattleCards.API().Resources().obtainDrawable("dialog-inside-box"));


		mainTable.pad(43);
		mainTable.add(insideTable).grow();

		// This subclass hook runs from inside the constructor, so subclass field initializers have
		// not yet run when it executes; it should only create items through createMenuItem.
		buildMenuItems();

		Table menuItems = new Table();
		for(MenuItemButton menuItem: registeredMenuItems) {
			menuItems.add(menuItem).height(116).growX().padTop(14).row();
		}
		// Each item has 14 top padding; the -14 here cancels it for the first item, so the column
		// starts flush with the inner box's own padding.
		insideTable.add(menuItems).grow().padTop(-14);


		mainTable.setScale(0.5f);
		mainTable.setOrigin(Align.topRight);

		pack();
	}

	protected abstract void buildMenuItems();

	private MenuItemButton registerMenuItem(MenuItemButton menuItem) {
		registeredMenuItems.add(menuItem);

		return menuItem;
	}

	@Override
	protected void beforeShowActionMethod() {
		super.beforeShowActionMethod();

		mainTable.setTransform(true);
		// The starting scale 0.5 and alpha 0.2 match the end state of hideAction; the origin
		// (width, height) is the local top-right corner, so the panel grows out of the corner it
		// is anchored to.
		mainTable.setScale(0.5f);
		mainTable.setColor(mainTable.getColor().r, mainTable.getColor().g, mainTable.getColor().b, 0.2f);
		mainTable.setOrigin(mainTable.getWidth(), mainTable.getHeight());
	}

	@Override
	protected Action showAction() {
		return Actions.parallel(
				Actions.alpha(1f, 0.05f),
				Actions.scaleTo(1f, 1f, 0.05f)
		);
	}

	@Override
	protected void afterShowActionMethod() {
		super.afterShowActionMethod();

		mainTable.setTransform(false);
	}

	@Override
	protected void beforeHideActionMethod() {
		super.beforeHideActionMethod();

		mainTable.setTransform(true);
		mainTable.setScale(1f);
		mainTable.setColor(mainTable.getColor().r, mainTable.getColor().g, mainTable.getColor().b, 1f);
		mainTable.setOrigin(mainTable.getWidth(), mainTable.getHeight());
	}

	@Override
	protected Action hideAction() {
		return Actions.parallel(
				Actions.alpha(0.2f, 0.05f),
				Actions.scaleTo(0.5f, 0.5f, 0.05f)
		);
	}

	@Override
	protected void afterHideActionMethod() {
		super.afterHideActionMethod();

		mainTable.setTransform(false);
	}

	protected final MenuItemButton createMenuItem(I18NKeys text, EventListener listener) {
		return createMenuItem("", text, "btn-blue", listener);
	}

	protected final MenuItemButton createMenuItem(String icon, I18NKeys text, EventListener listener) {
		return createMenuItem(icon, text, "btn-blue", listener);
	}

	protected final MenuItemButton createMenuItem(I18NKeys text, String bgBtnStyle, EventListener listener) {
		return createMenuItem("", text, bgBtnStyle, listener);
	}

	protected final MenuItemButton createMenuItem(String icon, I18NKeys text, String bgBtnStyle, EventListener listener) {
		MenuItemButton menuItem = registerMenuItem(new MenuItemButton(icon, text, bgBtnStyle));
		menuItem.addListener(listener);

		return menuItem;
	}

}
