/*
 * Card view for NPCs: a centred icon, an HP label (or an infinity image when HP is negative), an
 * attack StatWidget and a durability widget layered over the base card stack, with countdown and
 * cooldown stats beneath the content. reloadView pulls HP, icon, weapon damage, background and
 * stat values from the card. heal and overrideIcon change parts of the view without a card, and
 * animateWeapon gives the attack figure a short pop.
 */
package com.dralevia.battlecards.view.cards;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.cards.NPCCard;
import com.dralevia.battlecards.cards.widgets.DurabilityWidget;
import com.dralevia.battlecards.cards.widgets.StatWidget;
import com.dralevia.battlecards.ui.GameColors;
import com.dralevia.battlecards.view.cards.stats.StatZoo;

public class NPCCardView<T extends NPCCard<?>> extends CardView<T> {
    protected Label maxHPLabel;
    protected Label hpLabel;
    protected Image infiniteHp;

    protected StatWidget attackStat;

    protected DurabilityWidget durability;
    /**
     * When set, this takes the place of the card's own icon on every reloadView.
     */
    protected TextureRegion overrideRegion;

    @Override
    protected void build() {
        super.build();
        Table iconTable = new Table();
        icon = new Image(BattleCards.API().Resources().getRegion("c-npc-bear"));

        icon.setSize(140,140);

        iconTable.add(icon).center().expand();
        content.add(iconTable);



        hpLabel = new Label("10", BattleCards.API().Resources().getGameLabelStyle("game43-flat"));
        hpLabel.setColor(GameColors.CARD_TEXT_LIGHT_BROWN);
        maxHPLabel = new Label("/30", BattleCards.API().Resources().getGameLabelStyle("game30"));

        attackStat = new StatWidget(getDamageRegionName(), "game43-flat", GameColors.CARD_TEXT_BROWN);

        infiniteHp = new Image(BattleCards.API().Resources().getRegion("infinity-character"));

        Table infoTable = new Table();
        Table attackTable = new Table();

        // These are added after content, so the HP, attack and durability layers draw above the
        // icon.
        stack.add(infoTable);
        stack.add(attackTable);

        durability = new DurabilityWidget();
        durability.setValue(0);

        stack.add(durability);

        attackTable.add(this.attackStat).expand().left().bottom().padLeft(20);

        infoTable.add(hpLabel).expand().center().top();
    }

    @Override
    protected void buildUnderContent() {
        registerPreStat("countdown", new StatZoo.CountDown());
        registerPreStat("cooldown", new StatZoo.Cooldown());
    }

    /**
     * Scales the attack widget up to 1.5 over 0.1 s and back over 0.1 s. Transform is on only
     * while scaling, because a Table draws its scale only with transform enabled. clearActions
     * plus setScale(1) restart a pop that is already running from rest.
     */
    public void animateWeapon() {
        attackStat.setOrigin(Align.center);
        attackStat.setTransform(true);
        attackStat.clearActions();
        attackStat.setScale(1);
        attackStat.addAction(Actions.sequence(
                Actions.scaleTo(1.5f, 1.5f, 0.1f),
                Actions.scaleTo(1, 1f, 0.1f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        attackStat.setTransform(false);
                    }
                })
        ));
    }

    @Override
    public void reloadView(T card) {
        // Negative HP shows as infinity: the image takes the label's place in the label's parent
        // table. hasParent is false after that, so the swap happens once.
        if (card.getHP() < 0) {
            if (hpLabel.hasParent()) {
                Table table = (Table) hpLabel.getParent();
                table.add(infiniteHp).expand().center().top().padRight(25).padTop(10);
                hpLabel.remove();
            }
        } else {
            hpLabel.setText(card.getHP());
        }
        maxHPLabel.setText("/" + card.getMaxHP());

        TextureRegion regionToUse = overrideRegion;
        if (overrideRegion == null) {
            regionToUse = card.getIconRegion();
        }

        TextureRegionDrawable iconDrawable = (TextureRegionDrawable) icon.getDrawable();
        iconDrawable.setRegion(regionToUse);

        if (card.hasWeapon()) {
            NPCCard.Weapon weapon = card.getWeapon();

            attackStat.setIcon("player-weapon-dmg");
            // Melee weapons add the card's own DP: weapon dp 3 with card DP 2 shows 5, while any
            // other type shows 3.
            int dp = weapon.dp;
            if (weapon.type.equals("melee")) {
                dp += card.getDP();
            }
            attackStat.setValue(dp);
            durability.setValue(weapon.durability);
        } else {
            attackStat.setIcon(getDamageRegionName());
            attackStat.setValue(card.getDP());
            durability.setValue(0);
        }
        // Background priority is friendly, then aggressive, then the drawable built in
        // CardView.build.
        Drawable bgDrawable = null;
        if (card.isFriendly()) {
            bgDrawable = BattleCards.API().Resources().obtainGameDrawable("card-bg-ally");
        } else if (card.isAggressive()) {
            bgDrawable = BattleCards.API().Resources().obtainGameDrawable("card-bg-agro");
        } else if (bgImage != null){
            bgDrawable = this.bgDrawable;
        }

        if (bgDrawable != null) {
            bgImage.setDrawable(bgDrawable);
        }

        // statMap is null when a subclass build skips CardView.build, as PlayerCardView does.
        if (statMap != null) {
            for (String key : card.statValues.keys()) {

                if (!statMap.get(key).isVisible()) {
                    statMap.get(key).resetStat(card.statValues.get(key));
                }

                statMap.get(key).setVisible(true);

                statMap.get(key).setValue(card.statValues.get(key));
            }
        }

    }

    public void heal(int hp, int maxHp) {
        hpLabel.setText(hp);
        maxHPLabel.setText("/" + maxHp);
    }

    @Override
    public void addBuffEffect(String buffId) {
        super.addBuffEffect(buffId);
    }

    @Override
    public void removeBuffEffect(String buffId) {
        super.removeBuffEffect(buffId);
    }

    @Override
    public void reset() {
        super.reset();

        for (String key : statMap.keys()) {
            statMap.get(key).setVisible(false);
        }
    }

    /**
     * The region is stored as well, so later reloadView calls keep this icon instead of the
     * card's.
     */
    public void overrideIcon(TextureRegion textureRegion) {
        this.overrideRegion = textureRegion;
        TextureRegionDrawable iconDrawable = (TextureRegionDrawable) icon.getDrawable();
        iconDrawable.setRegion(textureRegion);
    }

    /**
     * Called from build during construction, so overrides should return a value that needs no
     * subclass field.
     */
    protected String getDamageRegionName() {
        return "card-dmg-bg";
    }
}
