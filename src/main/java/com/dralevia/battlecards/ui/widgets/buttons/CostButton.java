/*
 * A button that shows an optional title above a price made of coins and gems, or a free label when
 * nothing is owed. setCoin and setGem store each amount in an owned Cost, update the amount label,
 * add or remove that currency's group and compare the amount with the player's balance. showIfFree
 * then swaps between the price row and the free label. Each draw recolours the amount labels from
 * the style, by disabled and affordability state. CostButtonStyle shares one lazily built set of
 * green drawables across all instances until dispose clears it.
 */
package com.dralevia.battlecards.ui.widgets.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.data.Cost;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.GameColors;

public class CostButton extends Button {
	private boolean canAfford = true;
	private final CostButtonStyle costButtonStyle;

	/**
	 * The live amounts; getCost returns this same object, so editing it does not refresh the
	 * labels, while setCost does.
	 */
	private final Cost cost;

	private final VerticalGroup titleAndCost;
	private final IntLabel title;
	private final IntLabel free;
	private final HorizontalGroup costGroup;
	private final Table coinTable;
	private final Table gemTable;
	private final Label coinLabel;
	private final Label gemLabel;
	private final Image coinIcon;
	private final Image gemIcon;

	public CostButton(CostButtonStyle style) {
		super(style);
		costButtonStyle = style;
		padLeft(15f).padRight(15f);
		cost = new Cost();

		titleAndCost = new VerticalGroup();
		title = new IntLabel(I18NKeys.UPGRADE, BattleCards.API().Resources().getLabelStyle("selawk43"));
		title.setAlignment(Align.center);

		free = new IntLabel(I18NKeys.FREE, BattleCards.API().Resources().getLabelStyle("selawk43"));
		free.setAlignment(Align.center);
		free.setVisible(false);

		// The free label and the price row share a stack, and showIfFree keeps exactly one of them
		// visible.
		Stack stack = new Stack();
		stack.add(free);
		costGroup = new HorizontalGroup();
		stack.add(costGroup);

		coinTable = new Table();
		gemTable = new Table();

		coinLabel = new IntLabel("10", BattleCards.API().Resources().getLabelStyle("selawk43"));
		gemLabel = new IntLabel("10", BattleCards.API().Resources().getLabelStyle("selawk43"));
		coinIcon = new Image(BattleCards.API().Resources().getUIRegion("ic-coin"));
		gemIcon = new Image(BattleCards.API().Resources().getUIRegion("ic-gem-cost"));

		add(titleAndCost);
		// Style paddings are applied in top, left, bottom, right order.
		titleAndCost.pad(costButtonStyle.padTop, costButtonStyle.padLeft, costButtonStyle.padBottom, costButtonStyle.padRight);
		titleAndCost.addActor(title);
		titleAndCost.addActor(stack);

		costGroup.space(10);
		costGroup.center();
		costGroup.addActor(coinTable);
		costGroup.addActor(gemTable);

		coinTable.add(coinLabel).padRight(15).padBottom(10);
		coinTable.add(coinIcon).size(65).expandX();

		gemTable.add(gemLabel).padRight(15).padBottom(10);
		gemTable.add(gemIcon).size(65).expandX();

		// Lays out the price from a new Cost, so the placeholder labels of 10 are replaced right
		// away.
		setCost(cost);
	}

	public void hideTitle() {
		titleAndCost.removeActor(title);
	}

	public void showTitle() {
		// Puts the title back above the price; hideTitle only removes the label from the group, so
		// it can be reinserted.
		titleAndCost.addActorAt(0, title);
	}

	protected Color getFontColor() {
		// Disabled outranks can't-afford, which outranks the normal colour; a null override falls
		// through to the next check.
		if (isDisabled() && costButtonStyle.disabledFontColor != null)
			return costButtonStyle.disabledFontColor;
		else if (getCanAfford() == false && costButtonStyle.cantAffordFontColor != null)
			return costButtonStyle.cantAffordFontColor;
		else
			return costButtonStyle.fontColor;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Colours are set before super.draw, so they apply in the same frame; the title is not
		// recoloured.
		coinLabel.setColor(getFontColor());
		gemLabel.setColor(getFontColor());

		super.draw(batch, parentAlpha);
	}

	public void setCoin(int coins) {
		cost.coins = coins;
		coinLabel.setText(coins);

		// A zero or negative amount hides the coin group and leaves canAfford unchanged; a
		// positive one puts the group first and sets canAfford from the coin balance.
		if (coins <= 0) {
			costGroup.removeActor(coinTable);
		} else {
			costGroup.addActorAt(0, coinTable);
			setCanAfford(BattleCards.API().Game().getUserData().getCoins() >= coins);
		}
		showIfFree();
	}

	public void setGem(int gems) {
		cost.gems = gems;
		gemLabel.setText(gems);

		if (gems <= 0) {
			costGroup.removeActor(gemTable);
		} else {
			// Index 1 places gems after coins; when the coin group is absent, the index exceeds
			// the child count and the gem group is appended.
			costGroup.addActorAt(1, gemTable);
			setCanAfford(BattleCards.API().Game().getUserData().getGems() >= gems);
		}
		showIfFree();
	}

	public void showIfFree() {
		if (cost.isFree()) {
			free.setVisible(true);
			costGroup.setVisible(false);
		} else {
			free.setVisible(false);
			costGroup.setVisible(true);
		}
	}

	public void setCost(int coins, int gems) {
		setCoin(coins);
		setGem(gems);
	}

	public void setCost(Cost cost) {
		setCost(cost.coins, cost.gems);
	}

	public Cost getCost() {
		return this.cost;
	}

	public void setTitle(I18NKeys val) {
		title.setText(val);
	}

	public boolean getCanAfford() {
		return canAfford;
	}

	public void setCanAfford(boolean canAfford) {
		this.canAfford = canAfford;
	}

	public static class CostButtonStyle extends ButtonStyle {
		/**
		 * Shared drawables for every style, built on the first constructor call and reused until
		 * dispose sets it to null.
		 */
		public static ButtonStyle STYLE = null;
		public float padTop = 35;
		public float padLeft = 35;
		public float padBottom = 35;
		public float padRight = 35;
		public Color fontColor = Color.WHITE;
		public Color cantAffordFontColor = GameColors.RED_TEXT;
		public Color disabledFontColor;

		public CostButtonStyle() {
			if (STYLE == null) {
				STYLE = new ButtonStyle(BattleCards.API().Resources().obtainDrawable("btn-green"),
					BattleCards.API().Resources().obtainDrawable("btn-green-pressed"),
					BattleCards.API().Resources().obtainDrawable("btn-green"));
				STYLE.disabled = BattleCards.API().Resources().obtainDrawable("btn-disabled");
			}

			up = STYLE.up;
			down = STYLE.down;
			over = STYLE.over;
			focused = STYLE.focused;
			disabled = STYLE.disabled;
			checked = STYLE.checked;
			checkedOver = STYLE.checkedOver;
			checkedDown = STYLE.checkedDown;
			checkedFocused = STYLE.checkedFocused;

			pressedOffsetX = STYLE.pressedOffsetX;
			pressedOffsetY = STYLE.pressedOffsetY;
			unpressedOffsetX = STYLE.unpressedOffsetX;
			unpressedOffsetY = STYLE.unpressedOffsetY;
			checkedOffsetX = STYLE.checkedOffsetX;
			checkedOffsetY = STYLE.checkedOffsetY;
		}

		public CostButtonStyle(Color fontColor, Color disabledFontColor, Color cantAffordFontColor) {
			this();
			this.fontColor = fontColor;
			this.disabledFontColor = disabledFontColor;
			this.cantAffordFontColor = cantAffordFontColor;
		}

		/**
		 * Copies colours into new Color objects so later edits to one style do not change the
		 * other; a null colour keeps the default set by this().
		 */
		public CostButtonStyle(CostButtonStyle style) {
			this();
			if (style.fontColor != null) {
				this.fontColor = new Color(style.fontColor);
			}

			if (style.disabledFontColor != null) {
				this.disabledFontColor = new Color(style.disabledFontColor);
			}

			if (style.cantAffordFontColor != null) {
				this.cantAffordFontColor = new Color(style.cantAffordFontColor);
			}

			this.padTop = style.padTop;
			this.padLeft = style.padLeft;
			this.padRight = style.padRight;
			this.padBottom = style.padBottom;
		}

		public static void dispose() {
			STYLE = null;
		}
	}
}
