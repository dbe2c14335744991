/*
 * Yellow badge that shows a notification count and stays hidden while the count is zero.
 */
package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.battlecards.BattleCards;

public class NotificationWidget extends Table {

    private int notificationsCount;
    private final Label notificationNumberLabel;

    public int getNotificationsCount() {
        return notificationsCount;
    }

    public NotificationWidget() {
        this.setBackground(BattleCards.API().Resources().obtainDrawable("btn-yellow"));
        // Starts as "0" while the badge is hidden.
        notificationNumberLabel = new Label(Integer.toString(notificationsCount), BattleCards.API().Resources().getLabelStyle("selawk30"));
        this.add(notificationNumberLabel).padBottom(10);
        this.setVisible(false);
    }

    /**
     * A negative value is ignored and the old count stays. A count of 1 shows "!", 2 to 9 show the
     * number, and anything above 9 shows "9+", so 12 shows "9+".
     */
    public void setNotificationsCount(int notificationsCount) {
        if(notificationsCount < 0) return;
        this.notificationsCount = notificationsCount;

        if(notificationsCount > 9) {
            notificationNumberLabel.setText("9+");
        } else if(notificationsCount == 1){
            notificationNumberLabel.setText("!");
        } else {
            notificationNumberLabel.setText(notificationsCount);
        }

        this.setVisible(notificationsCount != 0);
    }
}
