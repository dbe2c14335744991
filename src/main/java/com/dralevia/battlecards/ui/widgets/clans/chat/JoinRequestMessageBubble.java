/*
 * Shows a clan join request in the chat as a bubble with the requester's name, a localized title,
 * a wrapped message, and reject and accept buttons. build() lays out the bubble through
 * buildMainTable and then attaches the button listeners. setFromJson fills in the name, the
 * message and requesterId. Either button sends the matching network request for requesterId and
 * plays the click sound right after issuing it, without waiting for an answer. When the request
 * completes, the callback removes this bubble from the clans page chat.
 */
package com.dralevia.battlecards.ui.widgets.clans.chat;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.Network;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.widgets.buttons.TextButton;

import static com.dralevia.battlecards.BattleCards.API;

public class JoinRequestMessageBubble extends AbstractBubble {

    /**
     * Outer layout returned by buildMainTable and wrapped by the bubble table in build.
     */
    Table mainView;

    private Table bubble;
    private IntLabel nameLabel;
    private IntLabel messageLabel;

    private TextButton acceptButton;
    private TextButton declineButton;

    /**
     * Filled only by setFromJson and null before it, so the buttons send whatever id was last
     * loaded from JSON.
     */
    public String requesterId;



    @Override
    protected void build() {
        // Must run before setListeners, because buildMainTable is what creates acceptButton and
        // declineButton; with the order reversed, addListener would be called on null.
        mainView = buildMainTable();

        bubble = new Table();
        bubble.add(mainView);
        add(bubble).grow();

        setListeners();

    }

    private void setListeners() {
        acceptButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                API().Network().acceptJoinRequest(requesterId, new Network.ThreadSafeHttpRequestCallback() {
                    @Override
                    public void complete(JsonValue jsonValue) {
                        // The bubble is removed only in the completion callback, so it stays on
                        // screen until the server answers.
                        API().UI().getMainPage().getClansPage().Chat().removeMessage(JoinRequestMessageBubble.this);
                    }
                });

                API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
            }
        });

        declineButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                API().Network().declineJoinRequest(requesterId, new Network.ThreadSafeHttpRequestCallback() {
                    @Override
                    public void complete(JsonValue jsonValue) {
                        API().UI().getMainPage().getClansPage().Chat().removeMessage(JoinRequestMessageBubble.this);

                    }
                });

                API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
            }
        });
    }

    private Table buildMainTable() {
        Table container = new Table();

        Table bubbleContent = new Table();
        bubbleContent.setBackground(API().Resources().obtainDrawable("msg-buble-left"));

        // These initial texts are replaced by the name and message from setFromJson.
        nameLabel = new IntLabel("Brimwick", API().Resources().getLabelStyle("selawk43"));
        Label titleLabel = new IntLabel(I18NKeys.ACCEPT_JOIN_REQUEST, API().Resources().getLabelStyle("selawk43"));
        messageLabel = new IntLabel(I18NKeys.A_NEW_BATTLE_CHALLENGE, API().Resources().getLabelStyle("selawk30-flat"));
        messageLabel.setWrap(true);

        nameLabel.setAlignment(Align.center);
        titleLabel.setAlignment(Align.center);
        messageLabel.setAlignment(Align.center);

        nameLabel.setColor(Color.valueOf("358cee"));
        titleLabel.setColor(Color.valueOf("ADF8C8"));
        messageLabel.setColor(Color.valueOf("444350"));

        Table headerTable = new Table();
        Table messageTable = new Table();
        Table buttonTable = new Table();

        bubbleContent.add(headerTable).growX().padBottom(20f).padTop(10f);
        bubbleContent.row();
        // The pad(20) applies to all sides, and the later calls override single sides, leaving top
        // 5, bottom 5, left 25 and right 20.
        bubbleContent.add(messageTable).growX().pad(20f).padTop(5f).padBottom(5f).padLeft(25f);
        bubbleContent.row();
        bubbleContent.add(buttonTable).growX().padRight(20f);
        bubbleContent.row();

        headerTable.add(nameLabel).row();
        headerTable.add(titleLabel);

        // The label needs this fixed width of 700 inside the 780-wide bubble so that wrapping has
        // a width to break lines against.
        messageTable.add(messageLabel).width(700f).expandX();
        messageTable.row();


        container.add(bubbleContent).right().width(780f).expandX();

        declineButton = new TextButton(I18NKeys.REJECT, "btn-red");
        acceptButton = new TextButton(I18NKeys.ACCEPT, "btn-green");

        // Reject is added first, so it sits left of accept; each button is 206 wide.
        buttonTable.add(declineButton).width(206f).pad(10).padRight(20);
        buttonTable.add(acceptButton).width(206f).pad(10).padRight(20);
        return container;
    }

    @Override
    public String getMessageId() {
        return "";
    }

    @Override
    public void setMessage(String message) {

    }


    @Override
    public Label getPlayerNameLabel() {
        return nameLabel;
    }

    @Override
    public void setFromJson(JsonValue jsonValue) {
        // The base class reads its fields first; this class then takes the "name", "userId" and
        // "message" keys.
        super.setFromJson(jsonValue);
        nameLabel.setText(jsonValue.getString("name"));
        requesterId = jsonValue.getString("userId");
        messageLabel.setText(jsonValue.getString("message"));
    }



}
