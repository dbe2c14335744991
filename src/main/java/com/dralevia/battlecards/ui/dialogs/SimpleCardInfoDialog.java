/*
 * Title dialog that shows an ability card's picture, name, rarity, description and up to four
 * stats. The layout is built once, by TitleDialog's constructor through buildContent: a header row
 * with the card widget and a side table, then an inset box holding a two-by-two stat grid and the
 * description. setFrom then fills those widgets from an AbilityCardData, so it must be called only
 * on a dialog that has finished construction. Showing another card takes just another setFrom
 * call.
 */
package com.dralevia.battlecards.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.data.AbilityCardData;
import com.dralevia.battlecards.data.Rarity;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.IObserver;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.lang.Internalisation;
import com.dralevia.battlecards.ui.GameColors;
import com.dralevia.battlecards.ui.cards.MainCardWidget;
import com.dralevia.battlecards.ui.widgets.InfoStatWidget;

import java.util.Iterator;

public class SimpleCardInfoDialog extends TitleDialog implements IObserver {

    private MainCardWidget cardWidget;
    /**
     * This private field hides TitleDialog.titleLabel, so inside this class titleLabel is the
     * card-name label in the header row, not the dialog's title bar.
     */
    private IntLabel titleLabel;
    private IntLabel descriptionLabel;
    private CardInfoDialog.RarityInfoWidget rarityWidget;

    /**
     * Keys 0 to 3 map to the grid cells in reading order: 0 and 1 on the top row, 2 and 3 below.
     */
    private IntMap<CardInfoDialog.UpgradableStatWidget> statWidgets;

    public SimpleCardInfoDialog () {
        super(I18NKeys.CARD_INFO);
        EventManager.getInstance().registerObserver(this);
    }

    public void setFrom(AbilityCardData cardData) {
        cardWidget.setData(cardData);
        rarityWidget.setData(cardData.rarity);

        titleLabel.setText(Internalisation.makeKey(cardData.title));

        descriptionLabel.setText(Internalisation.makeKey(cardData.description));

        // All four stat widgets are hidden first, so stats from an earlier card do not linger when
        // the new card has fewer.
        for (int i = 0; i < 4; i++) {
            statWidgets.get(i).setVisible(false);
        }

        ObjectMap<String, AbilityCardData.CardStat> stats = cardData.stats;
        // A card whose stats are null or empty keeps all four widgets hidden.
        if (stats != null) {
            if (stats.size == 0) return;
            // Stats fill widgets from index 0 in the map's iteration order, which a libGDX
            // ObjectMap does not tie to insertion order; a card with two stats shows only the top
            // row.
            Iterator<AbilityCardData.CardStat> iterator = stats.values().iterator();
            int i = 0;
            while (iterator.hasNext()) {
                AbilityCardData.CardStat next = iterator.next();
                final CardInfoDialog.UpgradableStatWidget upgradableStatWidget = statWidgets.get(i);
                upgradableStatWidget.setVisible(true);
                upgradableStatWidget.setFrom(next, 0, false);
                i++;
            }
        }
    }

    @Override
    protected void build (I18NKeys titleLabelKey) {
        super.build(titleLabelKey);
        // TitleDialog gives contentTable the dialog-inside-box background; it is removed here
        // because constructPropertiesSegment draws that same box around only the stats and
        // description.
        contentTable.setBackground((Drawable)null);
    }

    @Override
    protected Table buildContent () {

        Table table = new Table();
        table.defaults().space(35f);
        table.padRight(40f).padLeft(40f).padBottom(20f);

        constructGeneralInfoSegment(table);

        table.row();

        constructPropertiesSegment(table);

        return table;

    }

    private void constructGeneralInfoSegment (Table table) {
        cardWidget = new MainCardWidget();
        cardWidget.hideBottomBar();
        titleLabel = new IntLabel(I18NKeys.DEFAULT, BattleCards.API().Resources().getLabelStyle("selawk60"));
        // The level label always reads "Level 1" and the type widget always shows Ability; setFrom
        // replaces the placeholder rarity, not these.
        final Label levelLabel = new IntLabel("Level " + 1, BattleCards.API().Resources().getLabelStyle("selawk43"));
        levelLabel.setColor(GameColors.RARITY_LEGENDARY);

        rarityWidget = new CardInfoDialog.RarityInfoWidget();
        rarityWidget.setData(Rarity.RARE);
        final InfoStatWidget specInfoWidget = new InfoStatWidget();
        specInfoWidget.setData("Type", GameColors.RARITY_LEGENDARY);
        specInfoWidget.setValue("Ability");

        Table rightTable = new Table();
        rightTable.add(titleLabel).padBottom(20f).colspan(2);
        rightTable.row();
        rightTable.add(levelLabel).padBottom(50f).colspan(2);
        rightTable.row();
        rightTable.add(rarityWidget).padRight(35f);
        rightTable.add(specInfoWidget);

        Table table1 = new Table();
        table1.defaults().space(40f);


        // The negative top padding pulls the card widget 63 units upward within its cell.
        table1.add(cardWidget).padTop(-63f).padBottom(43f);
        table1.add(rightTable);
        table.add(table1).growX();
    }

    private void constructPropertiesSegment (Table table) {
        statWidgets = new IntMap<>();

        Table mainBox1 = new Table();
        mainBox1.padLeft(30f).padRight(30f);
        mainBox1.defaults().space(40f, 100f, 40f, 100f).expandY().growX();
        for (int i = 0; i < 4; i++) {
            CardInfoDialog.UpgradableStatWidget upgradableStatWidget = new CardInfoDialog.UpgradableStatWidget();
            statWidgets.put(i, upgradableStatWidget);
            mainBox1.add(upgradableStatWidget);
            // A row break after index 1 turns the four widgets into a two-by-two grid.
            if (i == 1) {
                mainBox1.row();
            }
        }

        // The placeholder text stays until setFrom sets the card's description key.
        descriptionLabel = new IntLabel("some description text", BattleCards.API().Resources().getLabelStyle("selawk30-flat"));
        descriptionLabel.setWrap(true);
        descriptionLabel.setAlignment(Align.center);

        Table boxTable2 = new Table();
        boxTable2.setBackground(BattleCards.API().Resources().obtainDrawable("dialog-inside-box"));
        boxTable2.add(mainBox1).growX().pad(40f);
        boxTable2.row();
        boxTable2.add(descriptionLabel).growX().pad(25f, 40f, 25f, 40f);

        table.add(boxTable2).grow();
    }
}
