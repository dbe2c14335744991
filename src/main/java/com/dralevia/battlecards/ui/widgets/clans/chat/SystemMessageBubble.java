/*
 * Shows a clan system event as centred, single-line text on a green panel. setFromJson turns the
 * "systemMessageType" string into a SystemMessageType and sets that type's localized key as the
 * label text. It then fills the key's arguments from JSON fields chosen by the type. No single
 * player authors these messages, so getPlayerNameLabel returns null.
 */
package com.dralevia.battlecards.ui.widgets.clans.chat;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.data.UserClanRole;
import com.dralevia.battlecards.lang.IntLabel;

import static com.dralevia.battlecards.BattleCards.API;

public class SystemMessageBubble extends AbstractBubble {

    private IntLabel label;

    @Override
    protected void build() {
        label = new IntLabel(API().Resources().getLabelStyle("selawk43"));
        label.setAlignment(Align.center);

        // Text wider than the 850 cell is cut off with an ellipsis instead of wrapping.
        label.setEllipsis(true);
        Table container = new Table();
        container.setBackground(API().Resources().obtainNewDrawable("msg-panel-green"));
        // The pad order is top, left, bottom, right: 15 top, 20 on each side and 30 at the bottom.
        container.add(label).pad(15, 20, 30, 20).width(850).center();

        add(container).grow().padLeft(40).padRight(40);
    }


    @Override
    public void setMessage(String message) {
        label.setText(message);
    }

    @Override
    public void setFromJson(JsonValue jsonValue) {
        super.setFromJson(jsonValue);
        // The string has to match one of the enum's texts exactly; fromString returns null for any
        // other value.
        SystemMessageType type = SystemMessageType.fromString(jsonValue.getString("systemMessageType"));
        label.setText(type.getKey());
        switch (type) {
            case CHANGE_ROLE_PROMOTE:
            case CHANGE_ROLE_DEMOTE:
                UserClanRole role = UserClanRole.fromString(jsonValue.getString("newRole"));
                // The role arrives as a key and is translated here, so the label receives plain
                // strings in the order user, role name, changer.
                label.setArg(jsonValue.getString("userName"), API().Lang().get(role.getKey()), jsonValue.getString("changerName"));
                break;
            case KICK:
                label.setArg(jsonValue.getString("userName"), jsonValue.getString("kickerName"));
                break;
            case GUILD_JOIN:
            case GUILD_LEFT:
                label.setArg(jsonValue.getString("userName"));
                break;
            case REQUEST_ACCEPTED:
                // The requesting user's name comes first, then the accepting user's.
                label.setArg(jsonValue.getString("requestUserName"), jsonValue.getString("userName"));
                break;
        }
    }

    @Override
    public Label getPlayerNameLabel() {
        return null;
    }

}
