/*
 * Requests chest data for the slot given by "slotIndex" and reports done as soon as that call
 * returns, without taking the cost.
 */
package com.dralevia.battlecards.payloads;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;

public class ReduceChestSlotPayload extends PayloadProcessor {

    private int slotId;

    @Override
    public void set(JsonValue payloadValue) {
        slotId = payloadValue.get("slotIndex").asInt();
    }

    @Override
    public void execute() {
        BattleCards.API().Network().fetchChestData(slotId);
        PayloadQue.reportDone(this);
    }
}
