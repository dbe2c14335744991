/*
 * One chest slot's state: chest name, lock status, remaining time and arena. It can be read from
 * JSON or copied from another instance.
 */
package com.dralevia.battlecards.data;

import com.badlogic.gdx.utils.JsonValue;

public class ChestInstance {

    public enum Status {
        LOCKED, OPENING, OPEN
    }

    public String name;
    public Status status;
    public float timeRemaining;
    public String arena;

    public ChestInstance () {
        // to be set from JSON
    }

    public ChestInstance (ChestInstance other) {
        name = other.name;
        status = other.status;
        timeRemaining = other.timeRemaining;
        arena = other.arena;
    }

    public ChestInstance (JsonValue jsonValue) {
        setFromJson(jsonValue);
    }

    public void setFromJson (JsonValue jsonValue) {
        name = jsonValue.getString("name", "");
        // Any state other than "opening" or "open", including a missing one, gives LOCKED.
        String state = jsonValue.getString("state", "locked");
        status = Status.LOCKED;
        if (state.equals("opening")) {
            status = Status.OPENING;
        } else if (state.equals("open")) {
            status = Status.OPEN;
        }

        timeRemaining = jsonValue.getFloat("timeRemaining", 0);

        // arena is null when absent; a missing timeRemaining gives 0.
        arena = jsonValue.getString("arena", null);
    }

}
