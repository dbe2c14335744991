/*
 * Draws a player's clan chat message as a bubble with author, role, wrapped text and elapsed time.
 * build() creates the labels once and lays the bubble out on the own-player side. setFromJson
 * fills the text, updates the chat's cached player info, and picks the right or left side by
 * comparing the message's userId with the local player id. It also sets the role and starts a
 * passed-time timer keyed by timerID. act() reads that timer's string on every frame and writes it
 * into the time label.
 */
package com.dralevia.battlecards.ui.widgets.clans.chat;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.data.UserClanRole;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.pages.ClanChatSidePage;

import java.util.UUID;

import static com.dralevia.battlecards.BattleCards.API;

public class TextMessageBubble extends AbstractBubble {


    private Table bubbleTable;

    private IntLabel authorLabel;
    private IntLabel roleLabel;
    private IntLabel messageLabel;
    private IntLabel timeLabel;

    private Image arrowImage;
    private boolean isCurrentPlayers = false;
    /**
     * Created only when null, so calling build again keeps the same timer key.
     */
    private UUID timerID;

    @Override
    protected void build() {
        if (timerID == null) {
            timerID = UUID.randomUUID();
        }

        bubbleTable = new Table();
        // Only top and bottom padding are set here; setType sets left and right per side.
        bubbleTable.padTop(15).padBottom(25);

        // These initial texts are replaced by setFromJson.
        authorLabel = new IntLabel("Brimwick", API().Resources().getLabelStyle("selawk43-flat"));
        roleLabel = new IntLabel("moderator", API().Resources().getLabelStyle("selawk43-flat"));
        messageLabel = new IntLabel("Hi, anyone dare to share a fish filling?", API().Resources().getLabelStyle("selawk30-flat"));
        messageLabel.setAlignment(Align.left);
        messageLabel.setWrap(true);
        timeLabel = new IntLabel(I18NKeys.X_AGO, API().Resources().getLabelStyle("selawk30-flat"));

        authorLabel.setColor(Color.valueOf("358cee"));
        roleLabel.setColor(Color.valueOf("8419bc"));
        messageLabel.setColor(Color.valueOf("444350"));
        timeLabel.setColor(Color.valueOf("9392a0"));

        Table headerTable = new Table();
        headerTable.add(authorLabel).expandX().left();
        headerTable.add(roleLabel).expandX().right();

        Table messageTable = new Table();
        messageTable.add(messageLabel).grow();

        Table timeTable = new Table();
        timeTable.add(timeLabel).expandX().right();

        bubbleTable.add(headerTable).growX();
        bubbleTable.row();
        bubbleTable.add(messageTable).growX().padTop(10).padBottom(5);
        bubbleTable.row();
        bubbleTable.add(timeTable).growX();

        // The bubble is laid out as the player's own message until setFromJson decides the side.
        setType(true);
    }

    // Own messages are drawn on the right, other players' messages on the left
    private void setType(boolean isCurrentPlayers) {
        this.isCurrentPlayers = isCurrentPlayers;
        // Removes the cells from the previous call, so calling this from build and again from
        // setFromJson does not add bubbleTable twice.
        clearChildren();

        if (isCurrentPlayers) {
            bubbleTable.setBackground(API().Resources().obtainDrawable("msg-buble-right"));
            bubbleTable.padLeft(20).padRight(45);
            // The empty expanding cell on the opposite side pushes the bubble to the right here
            // and to the left in the else branch.
            add().expandX();
            add(bubbleTable).right().width(830).padRight(30).padLeft(15);

        } else {
            bubbleTable.setBackground(API().Resources().obtainDrawable("msg-buble-left"));
            bubbleTable.padLeft(45).padRight(20);
            add(bubbleTable).left().width(830).padRight(15).padLeft(30);
            add().expandX();
        }
    }

    @Override
    public void setMessage(String message) {
        messageLabel.setText(message);
    }

    @Override
    public void setFromJson(JsonValue jsonValue) {
        super.setFromJson(jsonValue);

        setMessage(jsonValue.getString("message", ""));
        String playerId = jsonValue.getString("userId");

        // When the sender is in the chat's allPlayers cache, that entry is updated in place with
        // this message's name and level; the level is 0 when it is absent.
        ClanChatSidePage.ShortPlayerInfo info = API().UI().getMainPage().getClansPage().Chat().allPlayers.get(playerId);
        String playerName = jsonValue.getString("name");
        int level = jsonValue.getInt("level", 0);

        if (info != null) {
            info.name = playerName;
            info.level = level;
        }

        // Players not in the cache are shown by the name in the message.
        String displayName = info != null ? info.name : playerName;
        // The cached name was just set to playerName, so both branches of the choice above yield
        // the name from the message.
        authorLabel.setText(displayName);

        if (jsonValue.getString("userId").equals(API().Network().getPlayerId())) {
            setType(true);
        } else {
            setType(false);
        }
        // A missing role is read as "Member" before being mapped to its text key.
        roleLabel.setText(UserClanRole.fromString(jsonValue.getString("role", "Member")).getKey());

        // Uses the same timerID that act reads, so the time label follows this message's time.
        API().UI().getTimerManager().startOrUpdatePassedTimer(timerID, time, true);

    }

    @Override
    public Label getPlayerNameLabel() {
        return authorLabel;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        StringBuilder timeString = API().UI().getTimerManager().getTimeString(timerID);

        // While the timer has just started, the time string replaces the whole label text; after
        // that it is passed as the argument of the label's text.
        if (API().UI().getTimerManager().isPassedTimerJustStarted(timerID)) {
            timeLabel.setText(timeString);
        } else {
            timeLabel.setArg(timeString);
        }
    }
}
