/*
 * A button that buys one more battle pass level for a gem price and forwards clicks to an optional
 * callback. Pressing shrinks it to 90% around its centre, and releasing restores full size.
 * disable and enable switch a red tint and touch input together.
 */
package com.dralevia.battlecards.ui.widgets.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;

public class BattlePassNextRewardButton extends Table {

	private final Image gemIcon;
	private final Label priceLabel;

	public interface OnButtonClickListener {
		void onClick();
	}

	/**
	 * May be null; clicks are then ignored.
	 */
	private OnButtonClickListener buttonClickListener;

	public void setButtonClickListener(OnButtonClickListener buttonClickListener) {
		this.buttonClickListener = buttonClickListener;
	}

	public BattlePassNextRewardButton() {

		IntLabel nextPlus1 = new IntLabel(I18NKeys.PLUS_ONE_LEVEL, BattleCards.API().Resources().getLabelStyle("selawk36"));
		gemIcon = new Image(BattleCards.API().Resources().getUIRegion("ic-crystal"));
		priceLabel = new Label("0", BattleCards.API().Resources().getLabelStyle("selawk43"));

		setBackground(BattleCards.API().Resources().obtainBattlePassDrawable("battle-pass-gem-btn-inside"));

		// The +1 level label spans both columns of the next row, which holds the gem icon and the
		// price.
		add(nextPlus1).colspan(2).padTop(5f).row();
		add(gemIcon).size(50).padBottom(12f);
		add(priceLabel).padBottom(24f);

		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				if (buttonClickListener != null) {
					buttonClickListener.onClick();
				}
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				setOrigin(Align.center);
				// A table's scale is only applied while transform is on, so transform is enabled
				// for the press and turned off on release to return to normal drawing.
				setTransform(true);
				setScale(0.9f);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				setScale(1f);
				setTransform(false);
			}
		});
	}

	public void disable() {
		// The table colour tints its background; the gem icon is tinted separately, and the price
		// label keeps its colour.
		setColor(Color.RED);
		gemIcon.setColor(Color.RED);
		setTouchable(Touchable.disabled);
	}

	public void enable() {
		setColor(Color.WHITE);
		gemIcon.setColor(Color.WHITE);
		setTouchable(Touchable.enabled);
	}

	public void setPrice(int price) {
		priceLabel.setText(price);
	}
}
