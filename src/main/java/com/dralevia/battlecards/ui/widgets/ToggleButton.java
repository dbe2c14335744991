/*
 * Text button that flips between an on and an off state on each click, each state with its own
 * label key and background region. It starts on, and setOn and setOff set the state from code with
 * the same display update.
 */
package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.ui.widgets.buttons.TextButton;

public class ToggleButton extends TextButton {

	/**
	 * Starts on, matching the on label and region passed to the superclass.
	 */
	private boolean isOn = true;

	private String onRegion;
	private String offRegion;

	private I18NKeys onKey;
	private I18NKeys offKey;

	public ToggleButton(I18NKeys onLbl, I18NKeys offLbl, String onReg, String offReg) {
		super(onLbl, onReg);

		this.onRegion = onReg;
		this.offRegion = offReg;

		this.onKey = onLbl;
		this.offKey = offLbl;

		addListeners();
	}

	public ToggleButton() {
		// Default pairs ON with a green region and OFF with a red one.
		this(I18NKeys.ON, I18NKeys.OFF, "btn-green", "btn-red");
	}

	public ToggleButton(String region) {
		// Both states use the same region, so only the label changes.
		this(I18NKeys.ON, I18NKeys.OFF, region, region);
	}

	private void addListeners() {
		this.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// State flips before update, so the display shows the new state.
				isOn = !isOn;
				update();
			}
		});
	}

	private void update() {
		if(isOn) {
			label.setText(onKey);
			setBackgroundDrawable(this.onRegion);
		} else {
			label.setText(offKey);
			setBackgroundDrawable(this.offRegion);
		}
	}

	public void setOff() {
		isOn = false;
		update();
	}

	public void setOn() {
		isOn = true;
		update();
	}

	public boolean isOn() {
		return isOn;
	}
}
