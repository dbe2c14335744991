/*
 * Base class for pooled payload handlers that PayloadQue obtains, fills through set() and
 * setCost(), and runs with execute(). Each execute() must end, now or later, in
 * PayloadQue.reportDone, which frees the processor to its pool and starts the next queued one;
 * without that call the queue stays busy. The static helpers build detail widgets: one shared
 * layout for counted items, and a reflective dispatcher to each type's own builder.
 */
package com.dralevia.battlecards.payloads;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.data.Cost;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class PayloadProcessor implements Pool.Poolable {

    protected Cost cost;

    public void setCost(Cost cost) {
        this.cost = cost;
    }

    protected void updateDataByCost() {
        // cost must be set first; PayloadQue passes a new Cost when the caller gives none.
        if (cost.isFree()) return;

        BattleCards.API().Game().getUserData().takeCost(cost);
        BattleCards.API().UI().getCurrencyAndXPWidget().updateData();
    }

    public static Table getCountableDetailWidget(I18NKeys labelKey, Drawable drawable, int count){
        final Table mainTable = new Table();
        final IntLabel cardLabel = new IntLabel(labelKey, BattleCards.API().Resources().getLabelStyle("selawk43"));
        cardLabel.setAlignment(Align.right | Align.top );

        Table labelTable = new Table();
        labelTable.add(cardLabel).expand().right().top().padRight(40);

        Label amountLabel = new Label("x" + count, BattleCards.API().Resources().getLabelStyle("selawk60"));
        Image chestImage = new Image(drawable);

        chestImage.setScaling(Scaling.fit);
        chestImage.setAlign(Align.center);

        Table imageTable = new Table();
        imageTable.setBackground(BattleCards.API().Resources().obtainDrawable("ui-offer-item-bg-box"));
        imageTable.add(chestImage).grow();
        imageTable.add(amountLabel).expandX();

        Table imageWrapper = new Table();
        imageWrapper.add(imageTable).growX().height(180).padTop(35);

        // Stacked so the label sits at the top right, over the box that the 35 top padding pushes
        // below it.
        mainTable.stack(imageWrapper, labelTable).growX();

        return mainTable;
    }

    public static PayloadDetailWidgetHolder getDetailsWidget(JsonValue payloadValue) {

        String name = payloadValue.getString("type");
        // The type must match the class prefix exactly, e.g. "Coins" gives CoinsPayload; unlike
        // executePayload, no capitalising is done here.
        String payloadName = "com.dralevia.battlecards.payloads." + name + "Payload";
        try {
            Class<?> payloadClass = Class.forName(payloadName);
            // getDeclaredMethod does not search superclasses, so a type without its own static
            // getDetailsWidget, such as ReduceChestSlot, throws NoSuchMethodException.
            Method detailWidgetMethod = payloadClass.getDeclaredMethod("getDetailsWidget", JsonValue.class);
            return (PayloadDetailWidgetHolder) detailWidgetMethod.invoke(null, new Object[]{payloadValue});
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Any lookup or call failure is printed and ends here, so callers get null.
        return null;
    }

    @Override
    public void reset() {

    }

    public abstract void set(JsonValue payloadValue);

    public abstract void execute();
}
