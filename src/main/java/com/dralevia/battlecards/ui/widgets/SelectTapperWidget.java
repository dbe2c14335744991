/*
 * Shows the text of one selected enum value in a 200x30 grey box, with arrow buttons on its left
 * and right edges that step through a caller-supplied array and wrap at both ends. setTypes must
 * come before any arrow click or getCurrentType, which read the array. setType always changes the
 * label but moves the index only when the value is found in the array.
 */
package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.widgets.buttons.IconButton;
import com.dralevia.battlecards.ui.widgets.clans.EnumWithText;

public class SelectTapperWidget<E extends EnumWithText> extends Table {

	private E[] types;
	private int typeIndex = 0;
	private final Label typeLabel;

	public SelectTapperWidget() {
		Table box = new Table();
		box.setBackground(BattleCards.API().Resources().obtainDrawable("box-gray"));
		add(box).width(200).height(30);

		typeLabel = new IntLabel("", BattleCards.API().Resources().getLabelStyle("roboto-18"));
		box.add(typeLabel);

		ArrowButton leftArrowButton = new ArrowButton();
		box.addActor(leftArrowButton);
		// Arrows are centred on the box edges: x is minus half the arrow width on the left and 200
		// minus half on the right, and y is 15, half the box height.
		leftArrowButton.setPosition(-leftArrowButton.getWidth() / 2, 15 - leftArrowButton.getHeight() / 2);
		leftArrowButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				typeIndex--;
				// Stepping left from index 0 wraps to the last entry.
				if (typeIndex < 0) {
					typeIndex = types.length - 1;
				}

				setType(types[typeIndex]);
			}
		});

		ArrowButton rightArrowButton = new ArrowButton();
		rightArrowButton.setFlip(true);
		box.addActor(rightArrowButton);
		rightArrowButton.setPosition(200 - rightArrowButton.getWidth() / 2, 15 - rightArrowButton.getHeight() / 2);
		rightArrowButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				typeIndex++;
				// Stepping right past the last entry wraps to index 0.
				if (typeIndex >= types.length) {
					typeIndex = 0;
				}

				setType(types[typeIndex]);
			}
		});
	}

	public E getCurrentType() {
		// Returns the first entry until a type is selected, although the label starts empty.
		return this.types[this.typeIndex];
	}

	public void setTypes(E[] types) {
		this.types = types;
	}

	public void setType(E type) {
		typeLabel.setText(type.getText());
		for (int i = 0; i < types.length; i++) {
			// Identity comparison, which suits enum constants; if nothing matches, the old index
			// stays while the label already shows the new text.
			if (type == types[i]) {
				typeIndex = i;
				break;
			}
		}
	}

	private static class ArrowButton extends IconButton {
		ArrowButton () {
			build(null, "arrow-btn", -1, 0);
		}
	}
}
