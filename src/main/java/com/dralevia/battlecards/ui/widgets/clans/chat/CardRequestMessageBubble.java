/*
 * Shows a clan chat request for a card: who asked, the card, how many copies the local player
 * holds, and a bar of copies received against the amount asked. setFromJson fills these from the
 * JSON and the local user data and decides whether the request is the local player's own. Other
 * players donate through the donate button. Once progress reaches the amount, setProgress either
 * turns the owner's bubble into a claim button or removes the bubble from the chat. reset, called
 * for pool reuse, restores the button states that setFromJson and setProgress change.
 */
package com.dralevia.battlecards.ui.widgets.clans.chat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Network;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.data.AbilityCardData;
import com.dralevia.battlecards.data.AbilityCardInstanceData;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.dialogs.DailyDealConfirmPopup;
import com.dralevia.battlecards.ui.widgets.buttons.TextButton;
import com.dralevia.battlecards.ui.widgets.progressbarrs.BasicProgressBar;

public class CardRequestMessageBubble extends AbstractBubble {

    private IntLabel playerName;
    private BasicProgressBar progressBar;

    private IntLabel haveAmountLabel;

    private DailyDealConfirmPopup.DailyDealCardWidget cardWidget;

    private TextButton donateButton, claimButton;

    /**
     * Server "_id" of the request; used for the donate and claim calls and returned as the message
     * id.
     */
    private String requestId;

    private ClickListener donateListener;
    /**
     * Set in setFromJson; the donate and claim handlers look the card up by this name in the user
     * data at click time.
     */
    private String cardName;

    /**
     * True when the request's "user" equals the local player id; such requests cannot receive a
     * donation and can be claimed.
     */
    private boolean isMyDonate;

    @Override
    protected void build() {
        playerName = new IntLabel("Bernie Sanders", BattleCards.API().Resources().getLabelStyle("selawk43"));

        final Label requestingLabel = new IntLabel(I18NKeys.REQUESTING_CARD, BattleCards.API().Resources().getLabelStyle("selawk43-flat"));
        requestingLabel.setColor(Color.valueOf("#df9fff"));

        final Table titleTable = new Table();
        titleTable.add(playerName).expandX().left();
        titleTable.add(requestingLabel).expandX().right();

        cardWidget = new DailyDealConfirmPopup.DailyDealCardWidget();
        cardWidget.disableBlackBorder();
        Table cardContainer = new Table();
        // The card is fixed at 172 by 215, and expand with bottom pins it to the lower left of its
        // area.
        cardContainer.add(cardWidget).size(172, 215).expand().padLeft(15).padBottom(15).bottom();

        IntLabel youHaveLabel = new IntLabel(I18NKeys.YOU_HAVE, BattleCards.API().Resources().getLabelStyle("selawk36"));


        Table barBg = new Table();
        haveAmountLabel = new IntLabel("999/999", BattleCards.API().Resources().getLabelStyle("selawk43"));
        barBg.setBackground(BattleCards.API().Resources().obtainDrawable("bar-bg"));
        barBg.add(haveAmountLabel).pad(5).padBottom(15);


        // The Stack overlays donate and claim in the same space, and their visibility decides
        // which one shows.
        Stack cardDonateButton = new Stack();
        donateButton = new TextButton(I18NKeys.DONATE, "btn-green");
        claimButton = new TextButton(I18NKeys.CLAIM, "btn-yellow");
        claimButton.setVisible(false);

        cardDonateButton.add(donateButton);
        cardDonateButton.add(claimButton);

        Table youHaveTable = new Table();
        youHaveTable.add(youHaveLabel).expandX().padBottom(10).left();
        youHaveTable.row();
        youHaveTable.add(barBg).growX().padRight(12).height(70);
        youHaveTable.add(cardDonateButton).width(250).height(70);


        Label cardRecievedLabel = new IntLabel(I18NKeys.CARD_RECEIVED, BattleCards.API().Resources().getLabelStyle("selawk36-flat"));
        cardRecievedLabel.setColor(Color.valueOf("#444350"));
        progressBar = new BasicProgressBar() {
            @Override
            protected String getFontName() {
                return "selawk36";
            }
        };
        // Initial values only; setProgress replaces both.
        progressBar.setMaxValue(12);
        progressBar.setValue(6);

        Table progressTable = new Table();
        progressTable.add(cardRecievedLabel).center().expandX().padBottom(8);
        progressTable.row();
        progressTable.add(progressBar).growX().height(50);

        Table infoTable = new Table();
        infoTable.add(youHaveTable).growX().padBottom(4);
        infoTable.row();
        infoTable.add(progressTable).growX();


        Table mainContent = new Table();
        mainContent.add(cardContainer).left().growY();
        mainContent.add(infoTable).grow().right().pad(5, 35, 20, 15);




        Table background = new Table();
        background.setBackground(BattleCards.API().Resources().obtainDrawable("shop-bg-cards"));
        background.add(titleTable).growX().pad(24, 50, 10, 50);
        background.row();
        background.add(mainContent).grow().pad(15);

        add(background).grow().padLeft(40).padRight(40);


        addListeners();
    }

    private void addListeners() {
        donateListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // A click on one's own request shows an info dialog instead of making a network
                // call.
                if(!isMyDonate) {
                    AbilityCardInstanceData cardInstanceData = BattleCards.API().Game().getUserData().getCardInstanceByName(cardName);

                    // More than one copy is required, so the donor keeps at least one: with count
                    // 2 the donation is sent and count becomes 1. With count 1 the button is still
                    // enabled by setFromJson, but a click shows NOT_ENOUGH_CARDS.
                    if (cardInstanceData != null && cardInstanceData.count > 1) {
                        BattleCards.API().Network().donateCard(requestId, new Network.ThreadSafeHttpRequestCallback() {
                            @Override
                            public void complete(JsonValue jsonObject) {
                                // The local count drops only after the server confirms; the label
                                // and the deck page are then refreshed from the same instance.
                                cardInstanceData.count--;
                                haveAmountLabel.setText(cardInstanceData.count);
                                BattleCards.API().UI().getMainPage().getDeckPage().updateCardInstanceData(cardInstanceData);
                            }
                        });
                    } else {
                        BattleCards.API().UI().Dialogs().showInfoDialog(I18NKeys.OUPSIE, I18NKeys.NOT_ENOUGH_CARDS);
                    }
                } else {
                    BattleCards.API().UI().Dialogs().showInfoDialog(I18NKeys.OUPSIE, I18NKeys.CANT_DONATE_TO_YOURSELF);
                }

                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);

            }
        };
        donateButton.addListener(donateListener);
    }

    @Override
    public String getMessageId() {
        return requestId;
    }

    @Override
    public Label getPlayerNameLabel() {
        return playerName;
    }

    @Override
    public void setMessage(String message) {

    }


    @Override
    public void setFromJson(JsonValue object) {
        super.setFromJson(object);

        requestId = object.getString("_id");

        cardName = object.getString("card");
        AbilityCardData cardData = BattleCards.API().Game().getGlobalGameConfig().getCardData(cardName);
        setCard(cardData);
        AbilityCardInstanceData cardInstanceData = BattleCards.API().Game().getUserData().getCardInstanceByName(cardName);
        //check if the user has the card. if not - disable button
        if(cardInstanceData != null) {
            haveAmountLabel.setText(cardInstanceData.count);

            if(cardInstanceData.count == 0) {
                donateButton.setEnabled(false);
            } else {
                donateButton.setEnabled(true);
            }

        } else {
            haveAmountLabel.setText(0);
            donateButton.setEnabled(false);
        }


        // Both are set here because a bubble reused from the pool may have been switched to claim
        // by an earlier request.
        donateButton.setVisible(true);
        claimButton.setVisible(false);

        final String userId = object.getString("user");

        // The comparison ignores case and reads "user", whereas AbstractBubble compares "userId"
        // exactly.
        isMyDonate = userId.equalsIgnoreCase(BattleCards.API().Network().getPlayerId());

        if(isMyDonate) {
            // Own requests show the local player's name and disable donate, overriding the enabled
            // state set above.
            setRequesterName(BattleCards.API().Game().getPlayerName());
            donateButton.setEnabled(false);
        }

        int value = object.getInt("progress");
        int amount = object.getInt("amount");
        // Runs last so isMyDonate is already known when setProgress picks between claim and
        // removal.
        setProgress(value, amount);

    }

    public void setCard(AbilityCardData data) {
        cardWidget.setData(data);
    }

    public void setRequesterName(String name) {
        playerName.setText(name);
    }

    public void setProgress(int value, final int amount) {
        progressBar.setValue(value);
        progressBar.setMaxValue(amount);

        // A request is complete when value reaches or passes amount, for example 12 of 12; the
        // follow-up is posted to run later on the application thread instead of inside this call.
        if(value >= amount) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if(isMyDonate) {
                        donateButton.setVisible(false);
                        claimButton.setVisible(true);

                        claimButton.addListener(new ClickListener(){
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                super.clicked(event, x, y);
                                BattleCards.API().Network().claimDonations(requestId, new Network.ThreadSafeHttpRequestCallback() {
                                    @Override
                                    public void complete(JsonValue jsonObject) {
                                        AbilityCardInstanceData cardInstanceData = BattleCards.API().Game().getUserData().getCardInstanceByName(cardName);
                                        // Claiming adds the whole requested amount locally: with 3
                                        // owned and amount 12 the count becomes 15, then the deck
                                        // page is updated and the bubble is removed from the chat.
                                        cardInstanceData.count += amount;
                                        BattleCards.API().UI().getMainPage().getDeckPage().updateCardInstanceData(cardInstanceData);
                                        BattleCards.API().UI().getMainPage().getClansPage().Chat().removeMessage(CardRequestMessageBubble.this);
                                    }
                                });

                                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
                            }
                        });
                    } else {
                        // A completed request from another player is removed from the chat.
                        BattleCards.API().UI().getMainPage().getClansPage().Chat().removeMessage(CardRequestMessageBubble.this);
                    }
                }
            });
        }
    }

    @Override
    public void reset() {
        super.reset();

        // isMyDonate is left as is; setFromJson computes it again when the bubble is reused.
        donateButton.setVisible(true);
        donateButton.setEnabled(true);
        claimButton.setVisible(false);
    }
}
