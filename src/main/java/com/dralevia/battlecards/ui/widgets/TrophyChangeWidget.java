/*
 * Shows a trophy-cup icon and a signed trophy change, using the AddableValueWidget layout with a
 * bar width of 180. updateValue does nothing.
 */
package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.IntLabel;

public class TrophyChangeWidget extends AddableValueWidget {

	@Override
	protected Table buildIconsTable () {
		Table table = new Table();

		Image iconTrophy = new Image(BattleCards.API().Resources().getUIRegion("ic-cup"));
		// Negative left padding of half the icon width shifts the cup left so it overhangs the
		// table edge.
		table.add(iconTrophy).left().expandX().width(90).height(94).padLeft(-iconTrophy.getWidth() / 2);

		return table;
	}

	@Override
	protected Table buildLabelTable () {
		Table table = new Table();

		valueLabel = new IntLabel("+40", BattleCards.API().Resources().getLabelStyle("selawk43"));
		valueLabel.setAlignment(Align.bottomRight);
		table.add(valueLabel).growX().pad(20).padBottom(30);

		return table;
	}

	@Override
	public void setValue (int value) {
		// Zero and gains get an explicit plus, so 40 shows "+40" and 0 shows "+0"; losses such as
		// -15 carry their own minus sign.
		if (value >= 0) {
			valueLabel.setText("+" + value);
		} else {
			valueLabel.setText(value);
		}
	}

	@Override
	float getBarWidth () {
		return 180;
	}

	@Override
	public void updateValue (boolean instant, boolean useBloom) {

	}
}
