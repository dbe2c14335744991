/*
 * A menu entry Button with a centered, ellipsized localized label, an optional icon on its left,
 * and a notification badge laid over its top-right corner. Any click clears the badge by setting
 * its count to 0, while setNotification sets an absolute count.
 */
package com.dralevia.battlecards.ui.widgets.buttons;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.widgets.NotificationWidget;

public class MenuItemButton extends Button {

    private final IntLabel label;
    private NotificationWidget notificationWidget;

    public MenuItemButton(String iconRegion, I18NKeys i18NKey, String backgroundDrawableName) {
        // The style uses the base drawable for up and checked, and its "-pressed" variant for
        // down.
        super(
                new ButtonStyle(
                        BattleCards.API().Resources().obtainDrawable(backgroundDrawableName),
                        BattleCards.API().Resources().obtainDrawable(backgroundDrawableName + "-pressed"),
                        BattleCards.API().Resources().obtainDrawable(backgroundDrawableName)
                )
        );

        pad(8);

        // The icon cell is added first and left empty, so an icon set into it later lands left of
        // the label.
        Cell iconCell = add();

        label = new IntLabel(i18NKey, BattleCards.API().Resources().getLabelStyle("selawk43"));
        label.setAlignment(Align.center);
        label.setEllipsis(true);

        Cell labelCell = add(label).growX().center().padBottom(10);

        //if we have an icon then make it on left of the string and add a cell
        if (!iconRegion.equals("")) {
            // iconRegion must not be null, since equals is called on it; with an icon the label
            // becomes right-aligned with 20 of padding on its right.
            iconCell.setActor(new Image(BattleCards.API().Resources().obtainDrawable(iconRegion))).size(99).padLeft(5);
            labelCell.growX().padRight(20);
            label.setAlignment(Align.right);
        }
        initNotification();
    }

    private void initNotification() {
        notificationWidget = new NotificationWidget();
        notificationWidget.setSize(56f, 58f);
        Table tempTable = new Table();
        // A fill-parent table covers the whole button so the badge can sit top-right without
        // joining the button's own cells; the negative pads of 5.8 on top and 5.6 on the right
        // push it 10% past the edges.
        tempTable.setFillParent(true);
        tempTable.add(notificationWidget).size(56f, 58f).expand().top().right()
                .padTop(-notificationWidget.getHeight() * 0.1f).padRight(-notificationWidget.getWidth() * 0.1f);
        addActor(tempTable);
        addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Runs alongside the Button's own listener, so every click also resets the badge
                // to 0.
                setNotification(0);
            }
        });
    }

    public void setNotification(int n) {
        notificationWidget.setNotificationsCount(n);
    }

    public void setText(I18NKeys text) {
        label.setText(text);
    }
}
