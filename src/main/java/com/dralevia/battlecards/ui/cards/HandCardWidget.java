/*
 * Battle-hand card that stacks background, icon, cooldown overlay, cost badge and an optional
 * label icon inside one table. setData fills these layers from the card config. Each frame, act
 * reads the cooldown fraction set from outside: while it is between 0 and 1 the overlay shows and
 * the card is tinted, and once it leaves that range the tint fades back to white. animatedSwap
 * loads a card and pops the stack in from a small scale, and the empty state hides the whole
 * stack. The tap and drag flags are only stored here for other code to read.
 */
package com.dralevia.battlecards.ui.cards;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.data.AbilityCardData;
import com.dralevia.battlecards.data.AbilityCardInstanceData;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.misc.ClippedNinePatchDrawable;

public class HandCardWidget extends AbilityCardWidget {

	private Table mainTable;

	private Table cardBg;

	private Image labelIcon;
	private IntLabel energyLabel;

	private Table cooldowInner;

	/**
	 * Values strictly between 0 and COOL_DOWN_MAX count as cooling down, so the starting value of
	 * 1 means ready.
	 */
	private float cooldown = 1f;
	private static final float COOL_DOWN_MAX = 1f;
	private Stack mainStack;

	private ClippedNinePatchDrawable cooldownDrawable;

	private boolean isGrayScale = false;
	private Color grayColor = Color.valueOf("ff0000ff");
	private Color normalColor = Color.valueOf("e60000ff");;
    private boolean blockTap;
    private boolean blockDrag;
	/**
	 * Holds the same instance as the inherited instanceData after setData; getData returns the
	 * inherited field.
	 */
	private AbilityCardInstanceData cardData;

	/**
	 * The cost badge itself; build also has a local layer of the same name that contains it.
	 */
	private Table energyTable;


	@Override
	public void build() {
		// Called from the base constructor: the initialized fields (cooldown, isGrayScale, both
		// colours) are set right after it returns, while fields assigned here keep their values.
		mainTable = new Table();
		icon = new Image();
		icon.setSize(160, 160);
		mainTable.setBackground(BattleCards.API().Resources().obtainDrawable("card-bg-battle-screen"));

		mainStack = new Stack();

		mainTable.add(mainStack).grow();

		Table bgTable = new Table();
		Table iconTable = new Table();
		Table cooldownTable = new Table();
		Table energyTable = new Table();
		Table labelIconTable = new Table();

		// Stack children draw in the order they are added, so the cooldown, cost and label layers
		// sit over the background and icon.
		mainStack.add(bgTable);
		mainStack.add(iconTable);
		mainStack.add(cooldownTable);
		mainStack.add(energyTable);
		mainStack.add(labelIconTable);

		cardBg = new Table();

		cardBg.setBackground(BattleCards.API().Resources().obtainDrawable("card-hand-bg-on-wood"));

		bgTable.add(cardBg).grow().pad(4).padTop(2).padBottom(6);

		cooldownTable.add(cooldowInner = new Table()).grow().pad(4).padTop(2).padBottom(6);

		cooldownDrawable = new ClippedNinePatchDrawable((TextureAtlas.AtlasRegion) BattleCards.API().Resources().getUIRegion("card-cooldown"));
		cooldowInner.setBackground(cooldownDrawable);
		cooldownDrawable.setMaskScale(1, 0);

		cooldowInner.setVisible(false);
		cooldowInner.getColor().a = 0.5f;


		iconTable.add(icon).center().size(160, 160);

		this.energyTable = new Table();

		this.energyTable.setBackground(BattleCards.API().Resources().obtainDrawable("ic-mana-cost-card"));
		energyLabel = new IntLabel("7", BattleCards.API().Resources().getLabelStyle("selawk43"));
		this.energyTable.add(energyLabel);
		// The negative bottom pad lets the badge hang 18 units below the stack's lower edge.
		energyTable.add(this.energyTable).right().bottom().expand().padRight(10).padBottom(-18f);


		labelIcon = new Image();
		labelIcon.setVisible(false);
		labelIconTable.add(labelIcon).expand().top().right().pad(10).size(64, 64);


		addActor(mainTable);
		setSize(180, 226);
		// A plain Group does not lay out its children, so mainTable is sized by hand to the 180 ×
		// 226 card.
		mainTable.setSize(getWidth(), getHeight());



		setOrigin(Align.center);

		// Hides mainStack, so a new card shows only mainTable's background until data is set.
		setEmpty();
	}

	public void setCooldown (float value) {
		cooldown = value;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// while cooling down, show the cooldown overlay and tint the card; fade back once done
		if (cooldown < COOL_DOWN_MAX && cooldown > 0f) {
			// The overlay's vertical mask follows the fraction: a cooldown of 0.25 gives a mask
			// scale of (1, 0.25).
			cooldownDrawable.setMaskScale(1f, cooldown / COOL_DOWN_MAX);
			cooldowInner.setVisible(true);
			isGrayScale = true;
		} else {
			cooldowInner.setVisible(false);
			// Reached at 0, at or above 1, or below 0; the fade-back starts only once because
			// isGrayScale is cleared just after.
			if (isGrayScale) {
				cardBg.clearActions();
				icon.clearActions();
				labelIcon.clearActions();

				cardBg.addAction(Actions.color(normalColor, 0.2f));
				labelIcon.addAction(Actions.color(normalColor, 0.2f));

				icon.addAction(Actions.sequence(Actions.color(normalColor, 0.2f), Actions.run(new Runnable() {
					@Override
					public void run() {
						// After the 0.2 s tint, all three actors snap to white.
						icon.setColor(Color.WHITE);
						cardBg.setColor(Color.WHITE);
						labelIcon.setColor(Color.WHITE);
					}
				})));
			}
			isGrayScale = false;
		}

		// Only the cooling branch sets the flag, so the tint is reapplied on every frame while
		// cooling down.
		if (isGrayScale) {
			cardBg.setColor(grayColor);
			icon.setColor(grayColor);
			labelIcon.setColor(grayColor);
		}
	}

	@Override
	public void setData (AbilityCardInstanceData instanceData) {
		super.setData(instanceData);

		cardData = instanceData;

        mainStack.setVisible(true);

        AbilityCardData data = BattleCards.API().Game().getGlobalGameConfig().getCardData(cardData.name);

        energyLabel.setText(data.cost);
        cardBg.setBackground(BattleCards.API().Resources().obtainDrawable("card-bg-" + data.rarity.asString().toLowerCase()));


        // A non-null label picks the drawable "ic-" plus the lowercased label; with no label the
        // icon is cleared and hidden.
        if(data.label != null){
            Drawable drawable = BattleCards.API().Resources().obtainDrawable("ic-" + data.label.toLowerCase());
            labelIcon.setDrawable(drawable);
            labelIcon.setVisible(true);
        }else{
            labelIcon.setDrawable(null);
            labelIcon.setVisible(false);
        }
    }

	public void animatedClear () {
		mainStack.setVisible(false);
	}

	public void animatedSwap (AbilityCardData data, float time) {
		mainStack.setVisible(true);
		mainStack.getColor().a = 0f;
		// A Group must have transform on for the 0.3 scale to render; the final run action turns
		// it off again.
		mainStack.setTransform(true);
		mainStack.clearActions();
		mainStack.setScale(0.3f, 0.3f);
		mainStack.setOrigin(Align.center);

		// Uses the player's own instance of the card if there is one, or else a temporary instance
		// built from the card name.
		AbilityCardInstanceData instanceData = BattleCards.API().Game().getUserData().getCardInstanceByName(data.name);
		if (instanceData == null) {
			// temporary instance
			instanceData = new AbilityCardInstanceData(data.name, 1, 0);
		}

		setData(instanceData);
		// The 0.2 s fade-in and the swing-out scale back to 1 run in parallel, and only then is
		// transform switched off.
		mainStack.addAction(Actions.sequence(Actions.parallel(Actions.fadeIn(0.2f), Actions.scaleTo(1, 1, 0.2f, Interpolation.swingOut)), Actions.run(new Runnable() {
			@Override
			public void run() {
				mainStack.setTransform(false);
			}
		})));
	}

	@Override
	public void setEmpty() {
		super.setEmpty();
		mainStack.setVisible(false);
	}

	/**
	 * Only clears the flag and shows the stack; no data is set, so it shows whatever card was last
	 * assigned.
	 */
	public void unsetEmpty () {
		isEmpty = false;
		mainStack.setVisible(true);
	}

	public void hideEnergyTable() {
		// Hides just the cost badge; its containing layer stays in the stack.
		energyTable.setVisible(false);
	}

	public AbilityCardInstanceData getData() {
		return this.instanceData;
	}

	public float getCooldown () {
		return cooldown;
	}

    public void setBlockTouch(boolean blockTouch) {
        blockTap = blockTouch;
    }

    public boolean isBlockTap() {
        return blockTap;
    }

    public void setBlockDrag(boolean blockDrag) {
        this.blockDrag = blockDrag;
    }

    public boolean isBlockDrag() {
        return blockDrag;
    }
}
