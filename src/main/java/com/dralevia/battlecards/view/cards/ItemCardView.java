/*
 * Item card view: an icon in the content layer, eight label and stat widgets stacked on top, and
 * countdown and cooldown stats beneath the content. reloadView copies the card's icon and stat
 * values into those widgets. reset hides every stat so the next reload starts them afresh.
 */
package com.dralevia.battlecards.view.cards;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.cards.ItemCard;
import com.dralevia.battlecards.ui.misc.ClippedNinePatchDrawable;
import com.dralevia.battlecards.view.cards.stats.StatZoo;

public class ItemCardView<T extends ItemCard<?>> extends CardView<T> {


    protected Label nameLabel;
    private Table progressInner;
    private ClippedNinePatchDrawable progressDrawable;

    @Override
    protected void build() {
        super.build();

        Table iconTable = new Table();
        icon = new Image(BattleCards.API().Resources().getRegion("c-item-hp-heal"));
        icon.setSize(200,200);

        iconTable.add(icon).center().expand();
        content.add(iconTable);

        registerStat("attack", new StatZoo.AttackStat());
        registerStat("top", new StatZoo.TopLabelStat());
        registerStat("left", new StatZoo.LeftLabelStat());
        registerStat("center", new StatZoo.CenterLabelStat());
        registerStat("right", new StatZoo.RightLabelStat());
        registerStat("defense", new StatZoo.DefenseStat());
        registerStat("energy", new StatZoo.EnergyStat());
        registerStat("durability", new StatZoo.DurabilityStat());

        progressInner = new Table();
        // The cooldown bar sits in the hidden pre-content layer. Its mask starts at zero height,
        // so none of it shows until the scale is raised.
        preContent.add(progressInner).grow().pad(4).padTop(2).padBottom(6);
        progressDrawable = new ClippedNinePatchDrawable((TextureAtlas.AtlasRegion) BattleCards.API().Resources().getUIRegion("card-cooldown"));
        progressInner.setBackground(progressDrawable);
        progressDrawable.setMaskScale(1f, 0f);
        progressInner.setVisible(false);
    }

    @Override
    protected void buildUnderContent() {
        registerPreStat("countdown", new StatZoo.CountDown());
        registerPreStat("cooldown", new StatZoo.Cooldown());
    }

    @Override
    public void reloadView(T card) {
        TextureRegionDrawable iconDrawable = (TextureRegionDrawable) icon.getDrawable();
        iconDrawable.setRegion(card.getIconRegion());
        // Every key in card.statValues must be one of the ten registered names, since statMap.get
        // has no fallback. A stat that is still hidden, meaning first shown since reset, gets
        // resetStat with its value before being shown and updated.
        for (String key : card.statValues.keys()) {

            if (!statMap.get(key).isVisible()) {
                statMap.get(key).resetStat(card.statValues.get(key));
            }

            statMap.get(key).setVisible(true);

            statMap.get(key).setValue(card.statValues.get(key));
        }
    }

    /**
     * Hiding the stats is what makes the next reloadView call resetStat on them again.
     */
    @Override
    public void reset() {
        super.reset();

        for (String key : statMap.keys()) {
            statMap.get(key).setVisible(false);
        }
    }

    @Override
    public String getBgRegionName() {
        return "card-bg";
    }
}
