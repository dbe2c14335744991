/*
 * Grants the gem amount held in the payload node itself, refreshes the gem display, takes the cost
 * and reports done after a short delay. getDetailsWidget() instead reads a "count" child,
 * defaulting to 1.
 */
package com.dralevia.battlecards.payloads;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.I18NKeys;

public class GemsPayload extends PayloadProcessor {

    private int gemCount;

    @Override
    public void set(JsonValue payloadValue) {
        gemCount = payloadValue.asInt();
    }

    @Override
    public void execute() {
        BattleCards.API().Game().getUserData().addGems(gemCount);
        BattleCards.API().UI().getCurrencyAndXPWidget().getGemWidget().updateValue(true, true);
        updateDataByCost();
        // Only a 0.1-second hold here, against one second for coins and characters.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                PayloadQue.reportDone(GemsPayload.this);
            }
        }, 0.1f);
    }

    @Override
    public void reset() {
        // Pool.free calls this when reportDone returns the processor, so a reused instance starts
        // from zero.
        gemCount = 0;
    }

    public static PayloadDetailWidgetHolder getDetailsWidget(JsonValue payloadValue) {
        int count = payloadValue.getInt("count", 1);
        Drawable gemDrawable = BattleCards.API().Resources().obtainDrawable("scale-ic-gem-0");

        Table mainTable = getCountableDetailWidget(I18NKeys.GEMS, gemDrawable, count);

        return new PayloadDetailWidgetHolder(mainTable, 1);
    }
}
