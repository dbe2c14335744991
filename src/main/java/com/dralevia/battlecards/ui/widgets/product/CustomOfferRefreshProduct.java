/*
 * A refresh offer tile that shows only a green refresh button with an ad icon. It reuses the base
 * product data and click handling but skips the base background and the price row.
 */
package com.dralevia.battlecards.ui.widgets.product;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.data.Cost;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.ui.widgets.buttons.IconTextButton;

public class CustomOfferRefreshProduct extends ProductBoxWidget {

    @Override
    public void build() {
        // setData in the base class adds the price label to priceContainer, so the table must
        // exist before factory calls setData. It is never added to this widget's layout, so the
        // price stays hidden.
        priceContainer = new Table();

        Table content = buildContent();

        pad(16);

        add(content).grow().row();

        setOrigin(Align.center);
        setTouchable(Touchable.enabled);

        addListener();
    }

    @Override
    protected Table buildContent() {

        Table content = new Table();

        IconTextButton button = new IconTextButton("ic-ad", "btn-green", I18NKeys.REFRESH, false);

        content.add(button).height(100).minWidth(300).growX();

        return content;
    }

    @Override
    public void setData(JsonValue productJson) {
        super.setData(productJson);
    }

    @Override
    public Cost getCost () {
        return cost;
    }
}
