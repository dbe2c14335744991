/*
 * Shop tile selling one chest: a title above a gradient window with a chest image. setData reads
 * "name", looks up the chest in the global config's chestMap, and shows the translated chest title
 * and its small icon. getChestName and getCost expose the stored name and the inherited cost to
 * callers.
 */
package com.dralevia.battlecards.ui.widgets.product;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.data.ChestData;
import com.dralevia.battlecards.data.Cost;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.lang.Internalisation;

public class ChestProduct extends ProductBoxWidget {

    private IntLabel titleLabel;
    protected String chestName;
    private Image image;



    @Override
    protected Table buildContent() {
        Table popupContainer = new Table();
        popupContainer.pad(16);

        titleLabel = new IntLabel("Test", BattleCards.API().Resources().getLabelStyle("selawk36"));

        Window window = new Window(BattleCards.API().Resources().obtainDrawable("shop-inner-box-gradient"));


        image = new Image(BattleCards.API().Resources().obtainDrawable("ic-chest-basic-small"));

        image.setScaling(Scaling.fit);
        image.setOrigin(Align.center);

        // The empty growing row above the image pushes it to the bottom of the window.
        window.add().growY().row();
        window.add(image).bottom().center().expand().padBottom(23).size(240);


        titleLabel.setEllipsis(true);
        titleLabel.setAlignment(Align.center);

        popupContainer.add(titleLabel).width(270).top().padBottom(33).row();
        popupContainer.add(window).grow();
        return popupContainer;
    }

    @Override
    public void setData(JsonValue data) {
        super.setData(data);

        chestName = data.getString("name");

        ChestData chestData = BattleCards.API().Game().getGlobalGameConfig().chestMap.get(chestName);

        productName = chestData.title;
        titleLabel.setText(Internalisation.makeKey(productName));

        // The small variant is found by suffix: an icon of ic-chest-basic resolves to
        // ic-chest-basic-small, the drawable shown before setData runs.
        image.setDrawable(BattleCards.API().Resources().obtainDrawable(chestData.icon + "-small"));

    }

    public String getChestName() {
        return chestName;
    }

    @Override
    public Cost getCost() {
        return this.cost;
    }
}
