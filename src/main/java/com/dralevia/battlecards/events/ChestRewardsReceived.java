/*
 * Event wrapping a rewards JsonValue, written by setDataFromJson and returned by getJson.
 */
package com.dralevia.battlecards.events;

import com.badlogic.gdx.utils.JsonValue;

public class ChestRewardsReceived extends Event {

    JsonValue rewards;

    public void setDataFromJson(JsonValue rewards) {
        this.rewards = rewards;
    }

    public JsonValue getJson() {
        return rewards;
    }
}
