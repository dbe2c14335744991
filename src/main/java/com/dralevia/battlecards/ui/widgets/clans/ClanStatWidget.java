/*
 * A stat bar: a fixed-size background, a right-aligned yellow value and an icon that straddles the
 * bar's left edge. The three are stacked as layers in one Stack, so they overlap in the same
 * bounds.
 */
package com.dralevia.battlecards.ui.widgets.clans;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.IntLabel;

public class ClanStatWidget extends Table {

	protected Label valueLabel;

	protected Image icon;

	public ClanStatWidget (String iconName) {

		build(iconName);
	}

	private void build (String iconName) {
		Stack table = new Stack();

		Table bg = new Table();
		Table icons = buildIconsTable(iconName);
		bg.setBackground(BattleCards.API().Resources().obtainDrawable("bar-bg"));

		// The empty cell gives the bar its fixed 222 by 68 size.
		bg.add().size(222, 68).left().expandX();

		Table numbersTable = buildLabelTable();

		table.add(bg);
		table.add(numbersTable);
		table.add(icons);

		add(table);

		pack();
	}

	private Table buildLabelTable () {
		Table valTable = new Table();
		valueLabel = new IntLabel("1000", BattleCards.API().Resources().getLabelStyle("selawk43"));
		valueLabel.setAlignment(Align.right);
		valueLabel.setColor(Color.valueOf("ffd119ff"));
		valTable.add(valueLabel).expandX().right().padRight(20).padBottom(10);
		return valTable;
	}

	private Table buildIconsTable (String iconName) {
		Table iconsHolder = new Table();
		Image icon = new Image(BattleCards.API().Resources().getUIRegion(iconName));
		// Added as a plain actor instead of a cell, so table layout leaves the manual position
		// below alone.
		iconsHolder.addActor(icon);


		// The icon is centered on the bar's left edge and vertically within the 68-high bar. For
		// example, a 48-wide, 48-high icon gets x = -24 and y = (68 - 48) / 2 = 10.
		float x = -icon.getWidth()/2f;
		float y = (68-icon.getHeight())/2f;
		icon.setPosition(x,y);
		return iconsHolder;
	}

	/**
	 * Shows the number as plain decimal text; setText allows any string, such as "49/50".
	 */
	public void setValue (int value) {
		valueLabel.setText("" + value);
	}

	public void setText (String text) {
		valueLabel.setText(text);
	}
}
