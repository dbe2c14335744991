/*
 * Builds the chest reward card for coins. It shows gold title text, a common card background
 * holding a gold icon, and a `CoinWidget` as the count indicator. `setCount` passes each count
 * both to the base card and to that widget, so the widget shows the amount without its own
 * animation.
 */
package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.I18NKeys;

public class CoinsFromChest extends ARewardFromChest {

    private CoinWidget coinWidget;

    @Override
    protected I18NKeys getTitle() {
        return I18NKeys.GOLD;
    }

    @Override
    protected I18NKeys getSubtitle() {
        return I18NKeys.RESOURCE_CARD;
    }

    @Override
    protected Group buildRewardWidget() {
        Table rarityWidget = new Table();

        Table smallCardWidget = new Table();
        smallCardWidget.setBackground(BattleCards.API().Resources().obtainDrawable("card-bg-common"));
        Image icon = new Image(BattleCards.API().Resources().obtainDrawable("ic-gold-0"));
        icon.setScaling(Scaling.fit);
        smallCardWidget.add(icon).size(200, 200).padTop(-60).padBottom(40).padLeft(12).padRight(12);
        rarityWidget.add(smallCardWidget).size(222, 285);

        return rarityWidget;
    }

    @Override
    protected Group buildCountIndicator() {
        // `setCount` uses this field. `buildCountIndicator` must therefore have run before
        // `setCount` is called, or `coinWidget` is still null.
        coinWidget = new CoinWidget();
        // The add button is hidden here, so in this card the coin widget only displays a value and
        // offers no route to the shop.
        coinWidget.addButton.setVisible(false);
        return coinWidget;
    }

    @Override
    protected String getCountString(int count) {
        // For example, a count of 50 gives "+50".
        return "+" + count;
    }

    @Override
    protected I18NKeys getMiniText() {
        return I18NKeys.YOUR_GOLD;
    }

    @Override
    protected void build() {
        super.build();
        // `miniLabel` is used only after `super.build()`, so the gray color is applied to the
        // label the base build has set up.
        miniLabel.setColor(Color.GRAY);
    }

    @Override
    public void setCount(int count) {
        super.setCount(count);

        // `setValue` shows the raw count at once, with no fly-out or animation.
        coinWidget.setValue(count);
    }

    @Override
    public void reveal() {
        super.reveal();
    }


}
