/*
 * Shop tile selling copies of one ability card. buildContent creates the title, rarity label, card
 * preview and level progress bar. setData reads "count" and "name", looks the card up in the
 * global config, fills the labels and preview, then refreshes progress from the user's owned
 * copies. An enabled click hands the cost and purchase listener to the confirm popup, requests a
 * purchase payload for the sku, runs that payload through PayloadQue with the cost, and disables
 * all shop items. setCollected swaps the price for a check mark.
 */
package com.dralevia.battlecards.ui.widgets.product;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Network;
import com.dralevia.battlecards.data.AbilityCardData;
import com.dralevia.battlecards.data.AbilityCardInstanceData;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.lang.Internalisation;
import com.dralevia.battlecards.payloads.PayloadQue;
import com.dralevia.battlecards.ui.dialogs.DailyDealConfirmPopup;
import com.dralevia.battlecards.ui.widgets.progressbarrs.CardLevelProgressBar;

public class CardProduct extends ProductBoxWidget {

    private IntLabel titleLabel;
    private IntLabel rarityLabel;
    private DailyDealConfirmPopup.DailyDealCardWidget widget;
    private AbilityCardData cardData;
    private AbilityCardInstanceData instanceData;
    private CardLevelProgressBar progressBar;
    private int count;
    /**
     * The method reference is bound once per tile, so every click passes the popup the same
     * Runnable, which runs this tile's startPurchase.
     */
    private Runnable purchaseListener = this::startPurchase;

    @Override
    protected Table buildContent() {
        Table popupContainer = new Table();

        Table columnTable = new Table();
        columnTable.top();
        titleLabel = new IntLabel(BattleCards.API().Resources().getLabelStyle("selawk36"));
        titleLabel.setEllipsis(true);
        titleLabel.setAlignment(Align.center);


        columnTable.add(titleLabel).width(270).expandX().row();
        columnTable.add(rarityLabel = new IntLabel(BattleCards.API().Resources().getLabelStyle("selawk36"))).expandX();


        // The preview ignores touches so clicks fall through to this tile's own listener.
        widget = new DailyDealConfirmPopup.DailyDealCardWidget();
        widget.setTouchable(Touchable.disabled);
        widget.showCardCountLabel();

        progressBar = new CardLevelProgressBar();
        progressBar.disableJump();

        popupContainer.add(columnTable);
        popupContainer.row();

        popupContainer.add(widget).size(232, 292).padTop(15);

        popupContainer.row();
        popupContainer.add(progressBar).size(220, 55).padTop(15);
        return popupContainer;
    }

    @Override
    protected void setData(JsonValue data) {
        super.setData(data);

        count = data.getInt("count");

        String cardName = data.getString("name");


        cardData = BattleCards.API().Game().getGlobalGameConfig().getCardData(cardName);


        productName = cardData.title;

        titleLabel.setText(Internalisation.makeKey(productName));
        titleLabel.setEllipsis(true);
        rarityLabel.setText(cardData.rarity.asText());
        rarityLabel.setColor(cardData.rarity.getColor());

        instanceData = new AbilityCardInstanceData(cardName, count, 0);

        widget.setData(cardData, count);

        updateProgressBar();
    }

    public String getCardName() {
        return cardData.name;
    }

    /**
     * Shows the user's owned copies against the number needed for the next upgrade. The upgrade
     * cost table is indexed by level, then by rarity. It is public so callers can refresh the bar
     * after a purchase.
     */
    public void updateProgressBar() {

        AbilityCardInstanceData data = BattleCards.API().Game().getUserData().getCardInstanceByName(cardData.name);

        int progress = data.count;
        int level = data.level;

        // Past the last row of the table there is no next upgrade, so max is set to the count
        // itself and the bar reads full. With three rows, levels 0 to 2 read a cost and level 3
        // shows a full bar.
        if (level < BattleCards.API().Game().getGlobalGameConfig().cardUpgradeCardCosts.length) {
            progressBar.setMaxValue(BattleCards.API().Game().getGlobalGameConfig().cardUpgradeCardCosts[level][cardData.rarity.asInt()]);
        } else {
            progressBar.setMaxValue(progress);
        }

        progressBar.setValue(progress);


    }

    @Override
    protected void addListener() {

        addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clicks do nothing while the inherited disabled flag is set.
                if (!disabled) {
                    BattleCards.API().UI().Dialogs().setDailyDealConfirmPopupCost(cost);

                    BattleCards.API().UI().Dialogs().setDailyDealConfirmPopupPurchaseListener(purchaseListener);

                    BattleCards.API().Network().getPurchasePayload(sku, new Network.PurchasePayloadReceivedListener() {
                        @Override
                        public void onPurchasePayloadReceived(JsonValue jsonValue) {

                            PayloadQue.executePayload(jsonValue, cost);

                        }
                    });

                    // This runs right after the payload request is sent, not in its callback, so
                    // every shop item is already disabled while the response is pending.
                    BattleCards.API().UI().getMainPage().getShopPage().disableAllItems();
                }
            }
        });
    }

    @Override
    public void setDisabled(boolean disabled) {
        super.setDisabled(disabled);
    }

    /**
     * Hides the progress bar and replaces the price text. The check-mark image is added to
     * priceContainer only the first time; later calls reuse it and reset its drawable.
     */
    @Override
    public void setCollected() {
        progressBar.setVisible(false);
        priceValueLabel.setText("Collected!");
        if (icon == null) {
            icon = new Image(BattleCards.API().Resources().obtainDrawable("ic-v-mark"));
            icon.setScaling(Scaling.fit);
            priceContainer.add(icon);
        } else {
            icon.setDrawable(BattleCards.API().Resources().obtainDrawable("ic-v-mark"));
        }
    }
}
