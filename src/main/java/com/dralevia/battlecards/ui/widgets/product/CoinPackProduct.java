/*
 * Shop tile selling a coin pack: a title, plus a window with the coin count in gold and the pack
 * image. setData fills the title, count and icon from "title", "count" and "icon". An enabled
 * click opens a confirm dialog with the title and current price text. On confirm, the user's
 * currency is checked against the cost: if it covers the cost the purchase starts, otherwise the
 * not-enough-currency dialog opens for that cost's currency.
 */
package com.dralevia.battlecards.ui.widgets.product;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.lang.Internalisation;

public class CoinPackProduct extends ProductBoxWidget {

    private IntLabel titleLabel;
    private IntLabel countLabel;
    private Image image;
    private Window window;

    @Override
    protected Table buildContent() {
        Table popupContainer = new Table();
        popupContainer.pad(16);

        titleLabel = new IntLabel(BattleCards.API().Resources().getLabelStyle("selawk36"));
        titleLabel.setEllipsis(true);
        titleLabel.setAlignment(Align.center);
        window = new Window(BattleCards.API().Resources().obtainDrawable("shop-inner-box-gradient"));

        countLabel = new IntLabel("Test", BattleCards.API().Resources().getLabelStyle("selawk43"));
        countLabel.setColor(Color.valueOf("#ffda54"));

        window.add(countLabel).padTop(10).row();

        image = new Image(BattleCards.API().Resources().obtainDrawable("ic-gold-0"));

        image.setScaling(Scaling.fit);
        image.setOrigin(Align.center);

        // The empty growing row pushes the count up and the image to the bottom of the window.
        window.add().growY().row();
        window.add(image).bottom().center().expand().padBottom(23).size(190).padRight(40);

        popupContainer.add(titleLabel).width(270).top().padBottom(33).row();
        popupContainer.add(window).grow();
        return popupContainer;
    }

    @Override
    protected void addListener() {
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!disabled) {
                    // The price shown is whatever text priceValueLabel holds at click time.
                    BattleCards.API().UI().Dialogs().showConfirmDialog(Internalisation.makeKey(productName), I18NKeys.CONFIRM_PURCHASE_FOR, priceValueLabel.getText().toString(), new Runnable() {
                        @Override
                        public void run() {

                            // Currency is checked when the user confirms, not when the tile is
                            // clicked, so a balance change in between is taken into account.
                            if (BattleCards.API().Game().getUserData().hasEnoughCurrency(cost)) {
                                startPurchase();
                                return;
                            }
                            BattleCards.API().UI().Dialogs().showNotEnoughCurrencyDialog(cost.getCurrency());
                        }
                    });
                }
            }
        });

    }

    @Override
    protected void setData(JsonValue data) {
        super.setData(data);


        productName = data.getString("title");
        int count = data.getInt("count");
        String iconName = data.getString("icon");
        image.setDrawable(BattleCards.API().Resources().obtainDrawable(iconName));
        // The scale applies on top of the 190-pixel fitted cell and grows around the centre origin
        // set in buildContent. 190 times 1.42 draws the image at about 270 pixels.
        image.setScale(1.42f);
        countLabel.setText(count);
        titleLabel.setText(Internalisation.makeKey(productName));
    }
}
