/*
 * Chest reward for ability cards. The reward widget is a card view, the count shows as "x"
 * followed by the number, and the count indicator is a card-level progress bar. setCardData fills
 * all of these from the game config entry and the player's own copy of the named card.
 */
package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.data.AbilityCardData;
import com.dralevia.battlecards.data.AbilityCardInstanceData;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.Internalisation;
import com.dralevia.battlecards.ui.cards.MainCardWidget;
import com.dralevia.battlecards.ui.pages.ChestOpenPage;
import com.dralevia.battlecards.ui.widgets.progressbarrs.CardLevelProgressBar;

public class CardsFromChest extends ARewardFromChest {

    private CardLevelProgressBar progressBar;
    private MainCardWidget cardWidget;

    /**
     * Called from the base constructor. progressBar and cardWidget are assigned here and in
     * buildRewardWidget and carry no initializers, so the assigned values survive.
     */
    @Override
    protected Group buildCountIndicator () {
        progressBar = new CardLevelProgressBar();
        progressBar.setValueNow(80);
        return progressBar;
    }

    @Override
    protected String getCountString (int count) {
        return "x" + count;
    }

    @Override
    protected I18NKeys getMiniText () {
        return I18NKeys.LEVEL;
    }

    @Override
    protected I18NKeys getSubtitle () {
        return I18NKeys.DEFAULT;
    }

    @Override
    protected I18NKeys getTitle () {
        return I18NKeys.DEFAULT;
    }

    @Override
    protected Group buildRewardWidget () {
        cardWidget = new MainCardWidget();

        AbilityCardInstanceData card = new AbilityCardInstanceData();
        card.name = "row-smash";
        cardWidget.setData(card);

        cardWidget.setSimpleView();

        return cardWidget;
    }

    @Override
    protected void build () {
        super.build();
        // countIndicatorCell only exists after super.build(), so the bar is resized here.
        countIndicatorCell.width(300f).padTop(20f);


    }

    public void setCardData (ChestOpenPage.CardReward cardReward) {
        setCount(cardReward.count);


        AbilityCardData cardData = BattleCards.API().Game().getGlobalGameConfig().abilityMap.get(cardReward.name);


        titleLabel.setText(Internalisation.makeKey(cardData.title));
        subtitleLabel.setText(cardData.rarity.asText());
        // The level argument is the config level plus one.
        miniLabel.setArg(new Object[]{cardData.level + 1});

        AbilityCardInstanceData cardInstanceData = BattleCards.API().Game().getUserData().getCardInstanceByName(cardReward.name);

        // A card the player does not own counts as level 0 with 0 copies.
        int level = 0;
        int count = 0;
        if (cardInstanceData != null) {
            level = cardInstanceData.level;
            count = cardInstanceData.count;
        }

        // While the level is below the length of the cost table, the bar's maximum is the cost for
        // that level and rarity, for example cardUpgradeCardCosts[2][rarity] for a level-2 card.
        // Past the table, the maximum equals the count, so the bar reads full.
        if (level<BattleCards.API().Game().getGlobalGameConfig().cardUpgradeCardCosts.length) {


            int maxCountForNextLevel = BattleCards.API().Game().getGlobalGameConfig().cardUpgradeCardCosts[level][cardData.rarity.asInt()];

            progressBar.setMaxValue(maxCountForNextLevel);
        } else {
            progressBar.setMaxValue(count);
        }
        progressBar.setValue(count);

        cardWidget.setData(cardInstanceData);
        cardWidget.setSimpleView();
    }

    @Override
    public void setCount (int count) {
        super.setCount(count);
    }

    @Override
    public void reveal () {
        super.reveal();
    }
}
