/*
 * A shop tile for a gem pack. The tile has a title above a framed window that holds the pack count
 * and a large icon. buildContent creates the labels and image once, when the base build runs.
 * setData then fills them from the product JSON after the base class has parsed cost, sku and
 * ownership. The click listener has the same purchase or not-enough-currency logic as the base
 * listener.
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
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.lang.Internalisation;

public class GemPackProduct extends ProductBoxWidget {

    private Image image;
    private IntLabel countLabel;
    private IntLabel titleLabel;

    /**
     * Holds the count label on top and the pack image at the bottom. Window draws the gradient
     * drawable inside the shop frame.
     */
    private Window window;

    @Override
    protected Table buildContent() {
        Table content = new Table();
        content.pad(16);

        titleLabel = new IntLabel(BattleCards.API().Resources().getLabelStyle("selawk36"));

        window = new Window(BattleCards.API().Resources().obtainDrawable("shop-inner-box-gradient"));
        countLabel = new IntLabel("Test", BattleCards.API().Resources().getLabelStyle("selawk43"));
        countLabel.setColor(Color.valueOf("#f09be7"));
        window.add(countLabel).padTop(10).row();

        image = new Image(BattleCards.API().Resources().obtainDrawable("ic-gem-3"));
        image.setScaling(Scaling.fit);
        image.setOrigin(Align.center);
        // An empty cell that grows vertically pushes the image down to the bottom of the window,
        // below the count label.
        window.add().growY().row();
        window.add(image).bottom().center().expand().padBottom(23).size(190).padRight(40);

        titleLabel.setEllipsis(true);
        titleLabel.setAlignment(Align.center);

        content.add(titleLabel).width(270).top().padBottom(33).row();

        content.add(window).grow();

        return content;
    }

    @Override
    public void setData(JsonValue productJson) {
        // The base call must run first, because it sets cost and sku and builds the price label
        // that the listener and purchase rely on.
        super.setData(productJson);

        // "title", "icon" and "count" are read with libGDX getters that have no default, so JSON
        // missing any of them throws instead of leaving the tile half-filled.
        this.productName = productJson.getString("title");

        String icon = productJson.getString("icon");

        image.setDrawable(BattleCards.API().Resources().obtainDrawable(icon));
        // The origin was centred in buildContent, so this 1.42 scale enlarges the icon around its
        // centre, and layout still uses the 190 cell size.
        image.setScale(1.42f);

        final int count = productJson.getInt("count");

        // The title is passed as a translation key, not shown as literal text.
        titleLabel.setText(Internalisation.makeKey(productName));

        countLabel.setText(count);
    }

    @Override
    protected void addListener() {
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                if (!disabled) {
                    if (isRealProduct) {
                        startPurchase();
                        return;
                    }

                    boolean hasEnough = BattleCards.API().Game().getUserData().hasEnoughCurrency(cost);

                    if (hasEnough) {
                        // Start purchase
                        startPurchase();
                    } else {
                        // Show not enough dialog

                        BattleCards.API().UI().Dialogs().showNotEnoughCurrencyDialog(cost.getCurrency());
                    }
                }

            }
        });
    }
}
