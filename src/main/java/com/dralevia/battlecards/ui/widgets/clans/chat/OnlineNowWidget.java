/*
 * Small rounded badge showing a status dot next to the localized online-now label, which takes the
 * player count as its argument. setOnlineCount updates the count and colours the dot with the on
 * colour for a positive count and the off colour otherwise.
 */
package com.dralevia.battlecards.ui.widgets.clans.chat;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.GameColors;

import static com.dralevia.battlecards.BattleCards.API;

public class OnlineNowWidget extends Table {

    private Image circle;
    private IntLabel label;

    public OnlineNowWidget() {
        build();
    }

    private void build() {
        setBackground(API().Resources().obtainNewDrawable("squircle-bottom", Color.valueOf("e5d1fd")));

        circle = new Image(API().Resources().obtainDrawable("circle"));

        label = new IntLabel(I18NKeys.ONLINE_NOW, API().Resources().getLabelStyle("roboto-12-flat"));
        label.setColor(GameColors.TEXT_DARK_GRAY);

        add(circle).pad(2).padLeft(10).padRight(3).padTop(5);
        add(label).pad(2).padRight(10);

        // pack sizes the table to its content, then the height is forced to 19 whatever the
        // preferred height was.
        pack();
        setHeight(19);

        // Starting at zero shows the off colour until a caller reports a count.
        setOnlineCount(0);
    }

    public void setOnlineCount(int onlineCount) {
        label.setArg(onlineCount);
        // Zero and negative counts both get the off colour.
        if(onlineCount > 0) {
            circle.setColor(GameColors.ON_COLOR);
        } else {
            circle.setColor(GameColors.OFF_COLOR);
        }
    }


}
