/*
 * Shows a trophy-cup icon and a trophy total, using the AddableValueWidget layout with a bar width
 * of 246. It keeps the inherited setValue, and updateValue does nothing.
 */
package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.IntLabel;

public class TrophyWidget extends AddableValueWidget {

	@Override
	protected Table buildIconsTable () {
		Table table = new Table();

		Image iconTrophy = new Image(BattleCards.API().Resources().getUIRegion("ic-cup"));
		// Negative left padding of half the icon width lets the cup overhang the left edge.
		table.add(iconTrophy).left().expandX().width(90).height(94).padLeft(-iconTrophy.getWidth() / 2);

		return table;
	}

	@Override
	protected Table buildLabelTable () {
		Table table = new Table();

		valueLabel = new IntLabel("3500", BattleCards.API().Resources().getLabelStyle("selawk43"));
		valueLabel.setAlignment(Align.bottomRight);
		// The label is aligned bottom-right inside padding of 20, with 30 at the bottom.
		table.add(valueLabel).growX().pad(20).padBottom(30);

		return table;
	}

	@Override
	float getBarWidth () {
		return 246;
	}

	@Override
	public void updateValue (boolean useBloom, boolean darkerValue) {

	}
}
