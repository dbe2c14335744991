/*
 * A large special-offer banner. It shows a Spine animation behind a value sticker, a pack name bar
 * and a store price tag. It replaces the base layout with a fixed 1048 by 604 content table. It
 * relies on the base setData for cost, sku and ownership, then fills the title, the value
 * percentage and any battle pass data. Clicking does not start a purchase. Once setToSpineActor
 * has given it an animation, a click opens the offer details page and reports a shop click.
 * setRealPrice shows the store price in the tag and forwards it to the battle pass dialog when the
 * offer unlocks the battle pass.
 */
package com.dralevia.battlecards.ui.widgets.product;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.data.BattlePassData;
import com.dralevia.battlecards.data.Cost;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.lang.Internalisation;
import com.dralevia.battlecards.utils.SpineActor;

public class SpecialOfferProduct extends ProductBoxWidget {

    private SpineActor spineActor;
    private Table valueContainer;
    private IntLabel valueNumberLabel;
    private IntLabel packNameLabel;
    private IntLabel priceLabel;

    private String title;
    private String spineActorName;

    private boolean hasBattlePassData;

    @Override
    public void build() {
        // The base background and padding are not applied. The banner's look comes entirely from
        // the content table.
        toggle = false;
        spineActor = new SpineActor();

        // The base setData adds its price label here, so the table must exist. The banner shows
        // the price through priceLabel in its own tag instead.
        priceContainer = new Table();

        Table content = buildContent();

        add(content).size(1048, 604);

        pack();

        setOrigin(Align.center);
        setTouchable(Touchable.enabled);

        addListener();
    }

    @Override
    protected Table buildContent() {
        Table content = new Table();
        content.setBackground(BattleCards.API().Resources().obtainDrawable("offer-main-bg"));

        Stack stack = new Stack();

        Table spineTable = new Table();
        Table overlayTable = new Table();

        stack.add(spineTable);
        stack.add(overlayTable);

        // Kept hidden until setToSpineActor loads an animation, so an empty actor never takes up
        // visible space.
        spineActor.setVisible(false);
        spineTable.add(spineActor).expand().center().size(1008, 550).padRight(10);

        valueContainer = new Table();
        valueContainer.setBackground(BattleCards.API().Resources().obtainDrawable("sticker"));

        // The negative padding pushes the sticker partly outside the top-left corner of the
        // banner.
        overlayTable.add(valueContainer).expand().top().left().size(174 , 174).padTop(-23).padLeft(-18);

        valueNumberLabel = new IntLabel("500%", BattleCards.API().Resources().getLabelStyle("selawk43-flat"));
        Label valueText = new IntLabel("value", BattleCards.API().Resources().getLabelStyle("selawk43-flat"));

        valueText.setColor(Color.valueOf("#fcb624"));

        Table valueContent = new Table();

        valueContent.add(valueNumberLabel);
        valueContent.row();

        valueContent.add(valueText);


        valueContainer.add(valueContent).padLeft(32);

        // Transform must be on for the scale and rotation below to affect a Table and its
        // children. The centred origin makes the 15-degree tilt turn around the middle.
        valueContent.setTransform(true);

        valueContent.setScale(0.9f);
        valueContent.setRotation(15);
        valueContent.setOrigin(Align.center);

        overlayTable.row();

        Table packNameContainer = new Table();

        packNameContainer.setBackground(BattleCards.API().Resources().obtainDrawable("offer-name-bg"));

        overlayTable.add(packNameContainer).expand().bottom().left().size(596, 76);

        packNameLabel = new IntLabel(BattleCards.API().Resources().getLabelStyle("selawk43"));

        packNameContainer.add(packNameLabel).pad(25).padBottom(30).expand().left();
        packNameContainer.add(new IntLabel(I18NKeys.ONE_LEFT, BattleCards.API().Resources().getLabelStyle("selawk36-flat"))).pad(25).padBottom(30).expand().right().padRight(50);

        // This local table shadows the base priceContainer field. It holds priceLabel, which shows
        // the store price.
        Table priceContainer = new Table();

        priceContainer.setBackground(BattleCards.API().Resources().obtainDrawable("offer-price-bg"));

        overlayTable.add(priceContainer).expand().bottom().right().size(208, 106).padBottom(15).padRight(-15);

        priceLabel = new IntLabel(BattleCards.API().Resources().getLabelStyle("numbers48"));

        priceContainer.add(priceLabel).pad(25).expand().left();

        content.add(stack).grow().padLeft(12).padBottom(34);

        return content;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

    /**
     * This listener never checks disabled and never calls startPurchase. A click does nothing
     * until an animation name has been set.
     */
    @Override
    protected void addListener() {
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                if(spineActorName != null) {

                    BattleCards.API().UI().setPageOfferDetails(title, spineActorName, getOriginalProductJson(), SpecialOfferProduct.this);
                    BattleCards.API().Network().sendShopClickEvent(getOriginalProductJson().getString("sku"));
                }
            }
        });
    }

    @Override
    public void setData(JsonValue productJson) {
        super.setData(productJson);

        // Missing titles fall back to "Special Offer", which like any title is passed as a
        // translation key.
        title = productJson.getString("title", "Special Offer");

        packNameLabel.setText(Internalisation.makeKey(title));

        int v = productJson.getInt("offerValue", 0);

        valueNumberLabel.setText(v + "%");

        // Visibility is reset first, so the result depends only on this call's offerValue. A value
        // of 0 or a missing value hides the sticker.
        valueContainer.setVisible(true);

        if(v == 0) {
            valueContainer.setVisible(false);
        }

        // Any payload whose type is the battle pass unlock marks this offer and hands its sku to
        // the dialogs. A payload without a type compares as an empty string instead of throwing.
        hasBattlePassData = false;

        if(productJson.has("payloads") && productJson.get("payloads").isArray()) {

            for(JsonValue payload : productJson.get("payloads")) {
                if(payload.getString("type", "").equals(BattlePassData.BATTLE_PASS_UNLOCK_PAYLOAD)) {
                    hasBattlePassData = true;
                    // Set sku to battle pass
                    BattleCards.API().UI().Dialogs().setBattlePassPurchaseSku(productJson.getString("sku"));
                }
            }
        }
    }

    @Override
    public void setRealPrice(String realPriceString) {
        super.setRealPrice(realPriceString);

        // The price tag gets the same store string that the base class writes into its own hidden
        // price label.
        priceLabel.setText(realPriceString);

        if(hasBattlePassData) {
            BattleCards.API().UI().Dialogs().setBattlePassPurchasePrice(realPriceString);
        }
    }

    /**
     * Null is ignored, which leaves the actor hidden and clicks inactive. A non-null name also
     * enables the details page on click.
     */
    public void setToSpineActor(String spineName) {
        if(spineName == null) return;
        this.spineActorName = spineName;
        spineActor.setTo(spineName);
        spineActor.setSkin("en");
        spineActor.setScale(1);
        spineActor.playAnim("idle");

        spineActor.setVisible(true);
    }

    @Override
    public Cost getCost () {
        return cost;
    }
}
