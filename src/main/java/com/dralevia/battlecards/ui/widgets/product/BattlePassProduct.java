/*
 * Builds the battle pass shop tile: an unlock message above a background panel, with the pass icon
 * and a price label stacked on top of it. Nothing here is filled from data; all text comes from
 * fixed translation keys.
 */
package com.dralevia.battlecards.ui.widgets.product;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;

public class BattlePassProduct extends Table {


    public BattlePassProduct() {

        IntLabel unlockMessageLabel = new IntLabel(I18NKeys.BATTLE_PASS_SEASON_UNLOCK_MESSAGE, BattleCards.API().Resources().getLabelStyle("selawk30"));

        Image icon = new Image(BattleCards.API().Resources().obtainBattlePassDrawable("royale-pass-btn"));
        IntLabel priceLabel = new IntLabel(I18NKeys.CURRENCY_DOLLAR, BattleCards.API().Resources().getLabelStyle("selawk60"));

        Table label = new Table();

        label.padLeft(40).padTop(40).defaults().space(20);

        label.add(icon).expandX().left().row();
        label.add(priceLabel).padLeft(50).expand().left().top();

        Table item = new Table();

        item.setBackground(BattleCards.API().Resources().obtainBattlePassDrawable("pass-royale-item"));

        // The empty 988 by 468 cell plus padding is what gives the background panel its size,
        // since the item holds nothing else.
        item.add().size(988, 468).growX().pad(20);


        add(unlockMessageLabel).expandX().row();
        // Stack draws item first and label above it, so the icon and price sit over the
        // background.
        stack(item, label).grow().pad(23).padTop(20);

    }
}
