/*
 * Opens a chest and holds the payload queue until the opening animation's completion event
 * arrives. execute() registers this object as an event observer before switching to the chest
 * page. The ChestOpeningComplete handler unregisters it and then reports done, so the next payload
 * waits for that event rather than for a timer.
 */
package com.dralevia.battlecards.payloads;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.data.ChestData;
import com.dralevia.battlecards.events.ChestOpeningComplete;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.IObserver;
import com.dralevia.battlecards.lang.I18NKeys;

public class ChestPayload extends PayloadProcessor implements IObserver {

    private String chestName;
    private JsonValue rewards;

    @Override
    public void set(JsonValue payloadValue) {
        chestName = payloadValue.getString("name");
        rewards = payloadValue.get("rewards");
    }

    @Override
    public void execute() {
        EventManager.getInstance().registerObserver(this);

        BattleCards.API().UI().setPageChestOpen(chestName, rewards);

        // Posted to the application loop, so the user data fetch and currency refresh run on the
        // render thread before a later frame, after the page switch has been requested.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                BattleCards.API().Network().fetchUserData();
                BattleCards.API().UI().getCurrencyAndXPWidget().updateData();
            }
        });
    }

    @EventHandler
    public void onChestOpeningComplete(ChestOpeningComplete event) {
        // Unregistering first keeps a later completion event from reaching this instance once it
        // is back in the pool.
        EventManager.getInstance().unregisterObserver(this);
        PayloadQue.reportDone(this);
    }

    public static PayloadDetailWidgetHolder getDetailsWidget(JsonValue payloadValue) {
        int count = payloadValue.getInt("count", 1);
        String chestName = payloadValue.getString("name");

        // The name must be a key of chestMap; the drawable name is the chest's icon plus "-small".
        ChestData chestData = BattleCards.API().Game().getGlobalGameConfig().chestMap.get(chestName);
        String chestIconString = chestData.icon + "-small";
        Drawable chestDrawable = BattleCards.API().Resources().obtainDrawable(chestIconString);

        Table mainTable = getCountableDetailWidget(I18NKeys.CHEST, chestDrawable, count);

        return new PayloadDetailWidgetHolder(mainTable, 1);
    }
}
