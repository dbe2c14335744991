package com.dralevia.battlecards.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.data.AbilityCardData;
import com.dralevia.battlecards.data.AbilityCardInstanceData;
import com.dralevia.battlecards.data.GameGlobalConfig;
import com.dralevia.battlecards.data.Rarity;
import com.dralevia.battlecards.events.CardUpgradedEvent;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.IObserver;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.lang.Internalisation;
import com.dralevia.battlecards.ui.GameColors;
import com.dralevia.battlecards.ui.cards.MainCardWidget;
import com.dralevia.battlecards.ui.widgets.InfoStatWidget;
import com.dralevia.battlecards.ui.widgets.buttons.CostButton;
import com.dralevia.battlecards.ui.widgets.progressbarrs.CardLevelProgressBar;

/**
 * Card view for an owned ability card, or a locked one: stats at the card's level with what the
 * next level adds, the copies collected toward it, and the upgrade button with its coin price.
 * SimpleCardInfoDialog is the read-only variant and reuses the nested widgets.
 */
public class CardInfoDialog extends TitleDialog implements IObserver {

    private AbilityCardInstanceData instanceData;
    private boolean locked;
    private boolean maxLevel;

    private MainCardWidget cardWidget;
    private IntLabel nameLabel;
    private IntLabel levelLabel;
    private IntLabel descriptionLabel;
    private IntLabel maxLevelLabel;
    private CardLevelProgressBar progressBar;
    private RarityInfoWidget rarityWidget;
    private Array<UpgradableStatWidget> statWidgets;
    private CostButton upgradeButton;

    public CardInfoDialog () {
        super(I18NKeys.CARD_INFO);
        // Registered once at construction, so upgrade events reach this dialog from then on.
        EventManager.getInstance().registerObserver(this);
    }

    public void setFrom (AbilityCardInstanceData data) {
        instanceData = data;
        GameGlobalConfig config = BattleCards.API().Game().getGlobalGameConfig();
        AbilityCardData cardData = config.getCardData(data.name);
        // The rarity's int is the column read from each cost table.
        int rarity = cardData.rarity.asInt();
        // The cost tables have a row per level and their last row is never read, so that level is
        // the top one.
        maxLevel = data.level >= config.cardUpgradeCardCosts.length - 1;

        cardWidget.setData(cardData);
        rarityWidget.setData(cardData.rarity);
        nameLabel.setText(Internalisation.makeKey(cardData.title));
        descriptionLabel.setText(Internalisation.makeKey(cardData.description));

        // At the top level the bar's maximum is the count itself, so it shows full. For example, 7
        // copies show 7/7.
        progressBar.setMaxValue(maxLevel ? data.count : config.cardUpgradeCardCosts[data.level][rarity]);
        progressBar.setValue(data.count);
        // The coin price is read from the row of the current level, that is, the cost of going to
        // the next one.
        upgradeButton.setCost(maxLevel ? 0 : config.cardUpgradeCoinCosts[data.level][rarity], 0);

        // Stats fill the four slots in map order; unused slots stay hidden.
        int i = 0;
        // There must be no more than four stats, because a fifth has no slot.
        for (AbilityCardData.CardStat stat : cardData.stats.values()) {
            statWidgets.get(i).setVisible(true);
            // The index advances only here, so both calls above act on the same slot.
            statWidgets.get(i++).setFrom(stat, data.level, !maxLevel);
        }
        for (; i < statWidgets.size; i++) {
            statWidgets.get(i).setVisible(false);
        }

        // Reapplies the current locked state, since the level text, bar and button depend on the
        // data just set.
        setLocked(locked);
    }

    /**
     * A locked card (from an arena not reached yet) shows its stats but no level, progress or
     * upgrade.
     */
    public void setLocked (boolean locked) {
        // setFrom must have been called first. Unlocking reads instanceData for the level and the
        // copy check.
        this.locked = locked;
        if (locked) {
            levelLabel.setText(I18NKeys.LOCKED);
        } else {
            // Levels are stored from zero and shown from one.
            levelLabel.setText(I18NKeys.LEVEL, instanceData.level + 1);
        }
        progressBar.setVisible(!locked);
        upgradeButton.setVisible(!locked && !maxLevel);
        maxLevelLabel.setVisible(!locked && maxLevel);
        // Missing coins keep the button usable, so a click can say so; missing copies disable it.
        upgradeButton.setDisabled(locked || maxLevel || !BattleCards.API().Game().getUserData().hasEnoughCardsForUpgrade(instanceData));
    }

    public CostButton getUpgradeButton () {
        return upgradeButton;
    }

    /**
     * The server's answer to the upgrade request is followed by the upgrade page for that card.
     */
    @EventHandler
    public void onCardUpgradedEvent (CardUpgradedEvent event) {
        // The card is looked up again by name, so the page gets the user data's current instance.
        BattleCards.API().UI().setCardUpgradePage(BattleCards.API().Game().getUserData().getCardInstanceByName(event.getCardName()));
    }

    @Override
    protected void build (I18NKeys titleLabelKey) {
        super.build(titleLabelKey);
        // The box table below draws its own background instead.
        contentTable.setBackground((Drawable)null);
    }

    @Override
    protected Table buildContent () {
        Table table = new Table();
        table.defaults().space(35f);
        table.padRight(40f).padLeft(40f).padBottom(20f);

        cardWidget = new MainCardWidget();
        cardWidget.hideBottomBar();
        nameLabel = new IntLabel(I18NKeys.DEFAULT, BattleCards.API().Resources().getLabelStyle("selawk60"));
        levelLabel = new IntLabel(I18NKeys.LEVEL, BattleCards.API().Resources().getLabelStyle("selawk43"));
        levelLabel.setColor(GameColors.RARITY_LEGENDARY);
        progressBar = new CardLevelProgressBar();
        rarityWidget = new RarityInfoWidget();
        InfoStatWidget typeWidget = new InfoStatWidget();
        typeWidget.setData(I18NKeys.TYPE, GameColors.RARITY_LEGENDARY);
        typeWidget.setValue(I18NKeys.ABILITY);

        Table rightTable = new Table();
        rightTable.add(nameLabel).padBottom(20f).colspan(2).row();
        rightTable.add(levelLabel).padBottom(20f).colspan(2).row();
        rightTable.add(progressBar).size(220, 55).padBottom(30f).colspan(2).row();
        rightTable.add(rarityWidget).padRight(35f);
        rightTable.add(typeWidget);

        Table generalTable = new Table();
        generalTable.defaults().space(40f);
        // The negative top pad lets the card rise above the row's top edge.
        generalTable.add(cardWidget).padTop(-63f).padBottom(43f);
        generalTable.add(rightTable);
        table.add(generalTable).growX().row();

        // Four stat slots in a 2x2 grid.
        statWidgets = new Array<>();
        Table statsTable = new Table();
        statsTable.padLeft(30f).padRight(30f);
        statsTable.defaults().space(40f, 100f, 40f, 100f).expandY().growX();
        for (int i = 0; i < 4; i++) {
            UpgradableStatWidget statWidget = new UpgradableStatWidget();
            statWidgets.add(statWidget);
            statsTable.add(statWidget);
            // Breaking the row after the second widget puts slots 0 and 1 on top and slots 2 and 3
            // below.
            if (i == 1) statsTable.row();
        }

        descriptionLabel = new IntLabel(I18NKeys.DEFAULT, BattleCards.API().Resources().getLabelStyle("selawk30-flat"));
        descriptionLabel.setWrap(true);
        descriptionLabel.setAlignment(Align.center);

        Table boxTable = new Table();
        boxTable.setBackground(BattleCards.API().Resources().obtainDrawable("dialog-inside-box"));
        boxTable.add(statsTable).growX().pad(40f).row();
        boxTable.add(descriptionLabel).growX().pad(25f, 40f, 25f, 40f);
        table.add(boxTable).grow().row();

        upgradeButton = new CostButton(new CostButton.CostButtonStyle());
        upgradeButton.addListener(new ChangeListener() {
            @Override
            public void changed (ChangeEvent event, Actor actor) {
                // Missing copies already disable the button, so only coins are checked before the
                // request.
                if (!BattleCards.API().Game().getUserData().hasEnoughCoinsForUpgrade(instanceData)) {
                    BattleCards.API().UI().Dialogs().showNotEnoughCurrencyDialog("coins");
                    return;
                }
                BattleCards.API().Network().upgradeCard(instanceData.name);
                // Closes without waiting for the server. The CardUpgradedEvent opens the upgrade
                // page later.
                close();
            }
        });
        maxLevelLabel = new IntLabel(I18NKeys.MAX_LEVEL_REACHED, BattleCards.API().Resources().getLabelStyle("selawk43"));
        maxLevelLabel.setAlignment(Align.center);
        maxLevelLabel.setColor(GameColors.GREEN_TEXT);

        Stack bottomStack = new Stack();
        bottomStack.add(upgradeButton);
        // The button and the label overlap, and setLocked shows at most one of them.
        bottomStack.add(maxLevelLabel);
        table.add(bottomStack).height(150f);

        return table;
    }

    static String format (float value, boolean isInteger) {
        // Non-integer stats keep two decimals: 1.236 gives "1.24", but 5 gives "5.0". Halves round
        // up, so an integer stat of -2.5 gives "-2".
        return isInteger ? String.valueOf(Math.round(value)) : String.valueOf(Math.round(value * 100f) / 100f);
    }

    /**
     * Rarity box: the rarity's name in its colour.
     */
    public static class RarityInfoWidget extends InfoStatWidget {

        void setData (Rarity rarity) {
            setData(I18NKeys.RARITY, rarity.getColor());
            setValue(rarity.asText());
        }
    }

    /**
     * One stat at a card level, with what the next level adds beside it when asked for.
     */
    public static class UpgradableStatWidget extends InfoStatWidget {

        protected float value;
        protected float addedValue;
        private IntLabel addedLabel;

        @Override
        protected void build () {
            super.build();
            addedLabel = new IntLabel(I18NKeys.NUMBER_WITH_PLUS, BattleCards.API().Resources().getLabelStyle("selawk30"));
            addedLabel.setColor(GameColors.GREEN_TEXT);
            content.add(addedLabel).padRight(25f);
        }

        /**
         * @param level       index into the stat's per-level values
         * @param showUpgrade whether to show the gain of the next level
         */
        public void setFrom (AbilityCardData.CardStat stat, int level, boolean showUpgrade) {
            setData(stat.iconName, Internalisation.makeKey(stat.title), Color.WHITE);
            // level must be a valid index into stat.values.
            float current = stat.values.get(level);
            // Past the last value there is nothing to gain.
            addedValue = level + 1 < stat.values.size ? stat.values.get(level + 1) - current : 0f;
            setValue(current, stat.isInteger);
            if (addedValue < 0) {
                // A stat that shrinks with the level shows its own minus sign.
                addedLabel.setText(format(addedValue, stat.isInteger));
            } else {
                addedLabel.setText(I18NKeys.NUMBER_WITH_PLUS, format(addedValue, stat.isInteger));
            }
            // A zero gain stays hidden even when showUpgrade is set.
            addedLabel.setVisible(showUpgrade && addedValue != 0);
        }

        /**
         * The raw value is kept, and only the text is rounded.
         */
        public void setValue (float value, boolean isInteger) {
            this.value = value;
            setValue(format(value, isInteger));
        }

        public float getValue () {
            return value;
        }

        public float getAddedValue () {
            return addedValue;
        }
    }

    /**
     * The stat row of the upgrade page, which counts the gain into the value with setValue instead
     * of showing it beside it.
     */
    public static class UpgradedStatWidget extends UpgradableStatWidget {
    }
}
