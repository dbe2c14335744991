/*
 * Flag panel showing two round counts, with red above blue. Both counts start at 0 and are set
 * directly by setRedCount and setBlueCount.
 */
package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.battlecards.BattleCards;

public class BestOfThreeWidget extends Table {

    private Label blueLabel;
    private Label redLabel;

    public BestOfThreeWidget () {


        // Padding is top 0, left 8, bottom 20 and right 18, with 20 units of spacing between
        // cells.
        pad(0, 8, 20, 18).defaults().space(20f);


        setBackground(BattleCards.API().Resources().obtainDrawable("ui-flag-bg"));

        blueLabel = new Label("0", BattleCards.API().Resources().getLabelStyle("selawk43"));
        redLabel = new Label("0", BattleCards.API().Resources().getLabelStyle("selawk43"));

        Image blueFlagImage = new Image(BattleCards.API().Resources().obtainDrawable("ic-flag-blue"));
        Image redFlagImage = new Image(BattleCards.API().Resources().obtainDrawable("ic-flag-red"));

        Table blueFlagTable = new Table();
        Table redFlagTable = new Table();

        blueFlagTable.add(blueFlagImage);
        blueFlagTable.row();
        // The negative top pad pulls each number 15 units up so that it overlaps the bottom of its
        // flag image.
        blueFlagTable.add(blueLabel).padTop(-15f);

        redFlagTable.add(redFlagImage);
        redFlagTable.row();
        redFlagTable.add(redLabel).padTop(-15f);

        add(redFlagTable);
        row();
        add(blueFlagTable);

    }


    public void setBlueCount (int count) {
        blueLabel.setText(count);
    }

    public void setRedCount (int count) {
        redLabel.setText(count);
    }

}
