/*
 * A yellow button that shows a "start unlock" label above a clock icon and a duration text. Each
 * frame, draw picks the background from the enabled flag and from whether this button's own click
 * listener is pressed. The slot id is only stored here for callers to read back. Callers attach
 * their own listeners to react to clicks.
 */
package com.dralevia.battlecards.ui.widgets.buttons;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.utils.MiscUtils;

public class UnlockChestButton extends Table {

	/**
	 * Kept so that draw can ask it for the pressed state; its clicked handler does nothing.
	 */
	private ClickListener clickListener;

	private Image icon;
	protected Label label;
	protected Label durationLabel;

	/**
	 * Not read inside this class; only getSlotId returns it.
	 */
	private int slotId;
	private boolean isEnabled = true;

	public UnlockChestButton () {
		build();
	}

	private void build () {
		setBackground(BattleCards.API().Resources().obtainDrawable("btn-yellow"));

		Table content = new Table();

		icon = new Image(BattleCards.API().Resources().getUIRegion("ic-time"));
		label = new IntLabel(I18NKeys.START_UNLOCK, BattleCards.API().Resources().getLabelStyle("selawk43"));
		durationLabel = new IntLabel("3h", BattleCards.API().Resources().getLabelStyle("selawk60"));

		content.add(label).pad(5).padTop(0).expandY().center();

		content.row();

		Table infoTable = new Table();
		content.add(infoTable).growX();

		infoTable.add(icon).expandY().center().padRight(10).size(48, 70);
		infoTable.add(durationLabel).expandY().left().padBottom(10);

		add(content).pad(10);

		// Packs to the preferred size of the content before the listener is attached, so the
		// button starts at its natural size.
		pack();

		setTouchable(Touchable.enabled);
		addListener(clickListener = new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
			}
		});
	}

	@Override
	public void draw (Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		// The background is swapped after super.draw has painted the old one, so the new drawable
		// shows from the next frame. The flag changes only the look: touch input and listeners
		// still run while it is false.
		if(isEnabled) {
			if (clickListener.isVisualPressed()) {
				setBackground(BattleCards.API().Resources().obtainDrawable("btn-yellow-pressed"));
			} else {
				setBackground(BattleCards.API().Resources().obtainDrawable("btn-yellow"));
			}
		} else {
			setBackground(BattleCards.API().Resources().obtainDrawable("btn-disabled"));
		}

	}

	/**
	 * Affects only which drawable draw picks; it does not change touchability.
	 */
	public void setEnabled (boolean enabled) {
		this.isEnabled = enabled;
	}

	public boolean isEnabled () {
		return isEnabled;
	}

	public void setDuration(int duration) {
		// The number is passed through MiscUtils.getDurationString, which replaces the "3h"
		// placeholder set in build.
		durationLabel.setText(MiscUtils.getDurationString(duration));
	}

	public void setSlotId(int id) {
		slotId = id;
	}

	public int getSlotId() {
		return slotId;
	}
}
