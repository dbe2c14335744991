/*
 * Base for pooled chat bubbles: the constructor runs the subclass build, and setFromJson records
 * the message time and whether the message's "userId" equals the local player id.
 */
package com.dralevia.battlecards.ui.widgets.clans.chat;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.battlecards.BattleCards;

public abstract class AbstractBubble extends Table implements Pool.Poolable {

    protected long time;
    protected boolean currentPlayerBubble;

    /**
     * build runs before subclass field initializers, so fields it assigns must be declared without
     * initializers or they would be overwritten.
     */
    public AbstractBubble() {
        build();
    }

    protected abstract void build();

    public void setFromJson(JsonValue object) {
        time = object.getLong("time", 0);
        // Without a "userId" key the flag keeps its earlier value, because reset here changes
        // nothing when the bubble is reused.
        if(object.has("userId")) {
            currentPlayerBubble = object.getString("userId").equals(BattleCards.API().Network().getPlayerId());
        }
    }

    public long getTime() {
        return time;
    }

    @Override
    public void reset() {

    }

    public abstract void setMessage(String message);

    public String getMessageId() {
        return "";
    }

    public abstract Label getPlayerNameLabel();

    public boolean isCurrentPlayerBubble() {
        return currentPlayerBubble;
    }
}
