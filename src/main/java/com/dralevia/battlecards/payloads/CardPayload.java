/*
 * Offers a card reward through a confirmation popup and grants it only once the purchase
 * completes. set() reads the card name and a count from either an "amount" or a "count" key.
 * execute() shows the popup with a temporary card instance, hands the popup the listener and
 * reports done at once, so the grant and the cost deduction happen later inside the listener.
 */
package com.dralevia.battlecards.payloads;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.data.AbilityCardInstanceData;
import com.dralevia.battlecards.data.Rarity;
import com.dralevia.battlecards.lang.I18NKeys;

public class CardPayload extends PayloadProcessor {

    private String cardName;
    private int count;

    @Override
    public void set(JsonValue payloadValue) {
        cardName = payloadValue.getString("name", "");
        count = payloadValue.getInt(getCountName(payloadValue), 0);
    }

    @Override
    public void execute() {
        final AbilityCardInstanceData temporaryAbilityCardInstanceData = new AbilityCardInstanceData(cardName, count, 0);
        BattleCards.API().UI().Dialogs().setDailyDealConfirmPopupPurchaseCompletedListener(purchaseCompletedListener);
        BattleCards.API().UI().Dialogs().hideCurrentDialog();
        BattleCards.API().UI().Dialogs().showCardDailyDealConfirmPopup(temporaryAbilityCardInstanceData);
        PayloadQue.reportDone(this);
    }

    /**
     * Runs when the popup's purchase completes and reads this instance's cardName and count at
     * that moment; the cost is taken only after the cards are added and the deck page is updated.
     */
    private final Runnable purchaseCompletedListener = () -> {

        BattleCards.API().Game().getUserData().addAbilityCard(cardName, count); // add the temporary cards to the actual card inventory
        BattleCards.API().UI().getMainPage().getDeckPage().updateCardInstanceData(
                BattleCards.API().Game().getUserData().getCardInstanceByName(cardName));
        updateDataByCost();
    };


    public static PayloadDetailWidgetHolder getDetailsWidget(JsonValue payloadValue) {
        // Defaults to 1 here, while set() defaults to 0.
        int count = payloadValue.getInt(getCountName(payloadValue), 1);
        Drawable cardDrawable = BattleCards.API().Resources().obtainDrawable("ic-common-card");
        // Rarity picks the icon: EPIC shows ic-epic-card, LEGENDARY shows ic-rare-card, and any
        // other rarity keeps the common card.
        Rarity rarity = BattleCards.API().Game().getGlobalGameConfig().getCardData(payloadValue.getString("name")).rarity;
        if(rarity == Rarity.EPIC) cardDrawable = BattleCards.API().Resources().obtainDrawable("ic-epic-card");
        else if(rarity == Rarity.LEGENDARY) cardDrawable = BattleCards.API().Resources().obtainDrawable("ic-rare-card");

        Table mainTable = getCountableDetailWidget(I18NKeys.CARD, cardDrawable, count);

        return new PayloadDetailWidgetHolder(mainTable, 1);
    }

    private static String getCountName(JsonValue payloadValue) {
        // Prefers "amount" over "count"; e.g. {"name":"A","count":3} yields "count", so set()
        // stores 3.
        return payloadValue.has("amount") ? "amount" : payloadValue.has("count") ? "count" : "";
    }
}
