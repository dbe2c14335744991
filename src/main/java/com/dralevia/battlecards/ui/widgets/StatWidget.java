/*
 * Lays out a stat icon, a 170x33 progress bar with its own label hidden, and a numeric label in
 * one row. setValue feeds both the bar and the label, while the maximum goes only to the bar.
 */
package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.widgets.progressbarrs.FlatProgressBar;

public class StatWidget extends Table {

	private FlatProgressBar progressBar;
	private IntLabel valueLabel;

	public StatWidget (String labelText, String iconRegionName) {
		build(labelText, iconRegionName);
	}

	private void build(String labelText, String iconRegionName) {
		Image statIcon = new Image(BattleCards.API().Resources().getUIRegion(iconRegionName));
		valueLabel = new IntLabel("50", BattleCards.API().Resources().getLabelStyle("selawk43"));
		progressBar = new FlatProgressBar();
		progressBar.hideLabel();

		// Negative right padding of half the icon width makes the icon overlap the bar; toFront
		// below draws it above the bar.
		add(statIcon).padRight(-statIcon.getWidth() / 2);
		add(progressBar).width(170).height(33);
		add(valueLabel).padLeft(15).padBottom(10).width(50);

		statIcon.toFront();

	}

	public void setValue(float value) {
		progressBar.setValue(value);

		// Whole values print without decimals: 5.0 shows "5", while 5.5 shows "5.5".
		int simpleInt = (int) value;
		if ((value - simpleInt) == 0) {
			valueLabel.setText("" + simpleInt);
		} else {
			valueLabel.setText("" + value);
		}
	}

	public void setValue(float value, float maxValue) {
		// The value reaches the bar before the new maximum.
		setValue(value);
		setMaxValue(maxValue);
	}

	public void setMaxValue(float maxValue) {
		progressBar.setMaxValue(maxValue);
	}

}
