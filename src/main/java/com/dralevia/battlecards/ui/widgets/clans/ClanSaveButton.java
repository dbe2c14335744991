/*
 * A green label button whose draw picks its background each frame and shrinks it around its center
 * while pressed. The listener is kept only so draw can read its pressed state.
 */
package com.dralevia.battlecards.ui.widgets.clans;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.GameColors;

public class ClanSaveButton extends Table {

	private ClickListener clickListener;

	private IntLabel label;

	private boolean isEnabled = true;

	/**
	 * Kept so draw can restore the same drawable each frame while enabled.
	 */
	protected Drawable backgroundDrawable;

	public ClanSaveButton () {
		build();
	}

	/**
	 * Replaces the default "SAVE" text.
	 */
	public void setText(String text) {
		label.setText(text);
	}

	private void build () {
		setBackground(backgroundDrawable = BattleCards.API().Resources().obtainDrawable("green-btn"));

		label = new IntLabel("SAVE", BattleCards.API().Resources().getLabelStyle("roboto-18"));

		add(label).pad(5).center().expandX().row();

		pack();

		setTouchable(Touchable.enabled);
		addListener(clickListener = new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
			}
		});
	}

	@Override
	public void draw (Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		if(isEnabled) {
			setBackground(backgroundDrawable);
		} else {
			// Gray flat drawable is fetched anew on each draw while the flag is false.
			setBackground(BattleCards.API().Resources().obtainDrawable("flat-button", GameColors.GRAY_LIGHT));
		}

		// Transform must be on for the scale to affect how children are drawn, and the centered
		// origin keeps the 0.95 shrink even on all sides. Transform is turned off again when not
		// pressed, since a transformed group flushes the batch.
		if(clickListener.isVisualPressed()) {
			setOrigin(Align.center);
			setTransform(true);
			setScale(0.95f);
		} else {
			setTransform(false);
			setScale(1f);
		}
	}

}
