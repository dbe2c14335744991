/*
 * Builds a 300 by 300 coin reward tile with a gold icon above a label reading "+N". setValue only
 * rewrites the label.
 */
package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.IntLabel;

public class CoinRewardWidget extends Table {

    private IntLabel valueLabel;

    public CoinRewardWidget() {
        build();
    }

    private void build() {
        this.setBackground(BattleCards.API().Resources().obtainDrawable("card-cooldown", Color.valueOf("00000060")));

        Image icon = new Image(BattleCards.API().Resources().obtainDrawable("ic-gold-0"));
        icon.setScaling(Scaling.fit);
        icon.setAlign(Align.top);

        this.valueLabel = new IntLabel("+5000", BattleCards.API().Resources().getLabelStyle("selawk43"));

        // The negative top padding lets the icon rise above the top edge of its cell.
        this.add(icon).size(215).padTop(-80).grow();
        this.row();
        this.add(valueLabel).padBottom(30);

        this.setSize(300, 300);
    }

    public void setValue(int value) {
        // The plus sign is always added, so a negative value shows as, for example, "+-5".
        this.valueLabel.setText("+" + value);
    }
}
