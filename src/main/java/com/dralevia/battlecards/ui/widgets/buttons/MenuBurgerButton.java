/*
 * An icon-only ImageButton that opens the menu dialog on change and shows a badge counting pending
 * notifications. setNotification adds to the count and hands the menu dialog a callback that
 * subtracts the same amount when run.
 */
package com.dralevia.battlecards.ui.widgets.buttons;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.ui.widgets.NotificationWidget;

public class MenuBurgerButton extends ImageButton {

    private NotificationWidget notificationWidget;
    private int notificationsCount;

    public MenuBurgerButton() {
        // The backgrounds are null, and the same burger drawable serves as the up, down and
        // checked image.
        super(
                new ImageButtonStyle(
                        null,
                        null, null,
                        BattleCards.API().Resources().obtainDrawable("ic-burger"),
                        BattleCards.API().Resources().obtainDrawable("ic-burger"),
                        BattleCards.API().Resources().obtainDrawable("ic-burger")
                )
        );
        initNotification();
        addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                BattleCards.API().UI().Dialogs().showMenuDialog();
            }
        });
    }

    private void initNotification() {
        notificationWidget = new NotificationWidget();
        notificationWidget.setSize(56f, 58f);
        // The badge is placed from the size the button has now and sits outside any layout cell,
        // so later layout does not move it; it overhangs the top-right corner by 16.8 and 17.4,
        // which is 30% of its 56 by 58 size.
        notificationWidget.setPosition(getWidth() - 39.2f, getHeight() - 40.6f);
        addActor(notificationWidget);
    }

    public void setNotification(String iString, int iterator) {
        // Counts add up: two calls with 2 give 4, and running one of their callbacks brings it
        // back to 2.
        notificationsCount += iterator;
        notificationWidget.setNotificationsCount(notificationsCount);
        BattleCards.API().UI().Dialogs().getMenuDialog().setNotification(iString, iterator, () -> {
            notificationsCount -= iterator;
            notificationWidget.setNotificationsCount(notificationsCount);
        });
    }
}
