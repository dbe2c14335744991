/*
 * Base for scene2d ability-card widgets: each subclass builds its actors in build(), which runs
 * inside this constructor, and either setData overload then resolves card config through the
 * global game config, records the name and swaps in the card's icon. The empty flag is kept
 * separately from the data, and turning it back on leaves the last card data in place.
 */
package com.dralevia.battlecards.ui.cards;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.data.AbilityCardData;
import com.dralevia.battlecards.data.AbilityCardInstanceData;

public abstract class AbilityCardWidget extends Group {

	protected boolean isEmpty = true;
	protected AbilityCardData cardData;
	private String cardName;
	protected AbilityCardInstanceData instanceData;

	protected Image icon;

	public AbilityCardWidget() {
		// With transform off, scale or rotation set on this group itself is not applied when it
		// draws.
		setTransform(false);
		setTouchable(Touchable.enabled);

		// Runs before any subclass field initializers, so a subclass build() must assign icon
		// itself and must not rely on its own initialized fields.
		build();

	}

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setData (AbilityCardInstanceData cardInstanceData) {
		instanceData = cardInstanceData;
		AbilityCardData data = BattleCards.API().Game().getGlobalGameConfig().getCardData(instanceData.name);
		setData(data);
	}

	public void setData (AbilityCardData data) {
		cardData = data;
		isEmpty = false;
		setCardName(data.name);
		icon.setDrawable(BattleCards.API().Resources().obtainDrawable(cardData.iconName));
	}

	public abstract void build();

	public void setEmpty () {
		isEmpty = true;
	}

	public boolean isEmpty () {
		return isEmpty;
	}
}
