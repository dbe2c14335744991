/*
 * Small card tile that shows an ability card's icon, a rarity-coloured background and a level
 * label, with a hidden "empty" layer stacked above. build() lays out the tile at a fixed size and
 * starts with placeholder art and the common empty background. setData(String, int) then looks the
 * card up by name and restyles the same actors in place.
 */
package com.dralevia.battlecards.ui.cards;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.data.AbilityCardData;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;

public class DuckTvCardWidget extends MiniCardWidget {

    private IntLabel levelLabel;

    @Override
    public void build() {
        setSize(87f, 108.75f);
        setOrigin(Align.left);

        icon = new Image();
        // The icon is 85% of the tile: 87 × 0.85 = 73.95 and 108.75 × 0.85 = 92.4375.
        icon.setSize(73.950005f, 92.4375f);
        icon.setDrawable(BattleCards.API().Resources().obtainDrawable("scale-c-item-poison"));

        mainTable = new Table();
        mainTable.setBackground(BattleCards.API().Resources().obtainDrawable("card-bg-rare"));
        mainTable.add(icon).center().size(73.950005f, 92.4375f);

        levelLabel = new IntLabel(I18NKeys.LVL, BattleCards.API().Resources().getLabelStyle("selawk36"));
        levelLabel.setFontScale(0.7f);
        levelLabel.setAlignment(Align.center);

        frontTable = new Table();

        frontTable.add(levelLabel).expand().bottom().padBottom(4).growX();

        content = new Table();
        content.setBackground(BattleCards.API().Resources().obtainDrawable("stroke-card"));
        content.setFillParent(true);

        // 79 × 100.75 is the tile size less 8 on each axis, and the front layer with the level
        // label is stacked over the icon layer.
        content.stack(mainTable, frontTable).pad(8).size(79f, 100.75f);

        // Added after content, so it draws on top; it starts hidden and does not affect the card
        // underneath.
        emptyCardLayer = new Table();
        emptyCardLayer.setFillParent(true);
        emptyCardLayer.setBackground(BattleCards.API().Resources().obtainDrawable("card-bg-common"));
        Label emptyLabel = new Label("empty", BattleCards.API().Resources().getLabelStyle("selawk43"));
        emptyCardLayer.add(emptyLabel).padBottom(20f).expand();
        emptyCardLayer.setVisible(false);

        addActor(content);
        addActor(emptyCardLayer);

        addPressListeners();
    }

    /**
     * Unlike the inherited setData overloads, this leaves cardName, cardData and isEmpty unchanged
     * and only restyles the visible actors.
     */
    public void setData(String cardName, int level) {
        AbilityCardData data = BattleCards.API().Game().getGlobalGameConfig().getCardData(cardName);
        frontTable.setVisible(true);
        // The level is shown one higher: a stored level of 0 is displayed as 1.
        levelLabel.setArg(String.valueOf(level + 1));
        // The rarity string is lowercased to pick the background, e.g. RARE selects card-bg-rare.
        mainTable.setBackground(BattleCards.API().Resources().obtainDrawable("card-bg-" + data.rarity.asString().toLowerCase()));
        icon.setDrawable(BattleCards.API().Resources().obtainDrawable(data.iconName));
    }
}
