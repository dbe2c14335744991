/*
 * Square box with a fit-scaled tick drawn inside it. check and uncheck only show or hide the tick
 * while the box stays, and a new mark starts unchecked.
 */
package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.battlecards.BattleCards;

public class CheckMark extends Table {

    private final Image checkMark;

    public CheckMark () {
        checkMark = new Image(BattleCards.API().Resources().obtainDrawable("ic-v-mark"));
        checkMark.setScaling(Scaling.fit);
        pad(0);

        setBackground(BattleCards.API().Resources().obtainDrawable("dialog-inside-box"));

        add(checkMark).grow();

        uncheck();
    }

    public void check () {
        checkMark.setVisible(true);
    }

    public void uncheck () {
        checkMark.setVisible(false);
    }
}
