/*
 * Grants the coin amount held in the payload node itself, refreshes the coin display, takes the
 * cost and reports done one second later. getDetailsWidget() instead reads a "count" child,
 * defaulting to 1.
 */
package com.dralevia.battlecards.payloads;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.I18NKeys;

public class CoinsPayload extends PayloadProcessor {

    private int coinCount;

    @Override
    public void set(JsonValue payloadValue) {
        coinCount = payloadValue.asInt();
    }

    @Override
    public void execute() {
        BattleCards.API().Game().getUserData().addCoins(coinCount);
        BattleCards.API().UI().getCurrencyAndXPWidget().getCoinWidget().updateValue(true, true);
        updateDataByCost();
        // The one-second delay keeps the queue busy, so the next payload does not start until it
        // ends.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                PayloadQue.reportDone(CoinsPayload.this);
            }
        }, 1);
    }

    @Override
    public void reset() {
        // Pool.free calls this when reportDone returns the processor, so a reused instance starts
        // from zero.
        coinCount = 0;
    }

    public static PayloadDetailWidgetHolder getDetailsWidget(JsonValue payloadValue) {
        int count = payloadValue.getInt("count", 1);
        Drawable coinDrawable = BattleCards.API().Resources().obtainDrawable("scale-ic-gold-0");

        Table mainTable = getCountableDetailWidget(I18NKeys.COINS, coinDrawable, count);

        return new PayloadDetailWidgetHolder(mainTable, 1);
    }
}
