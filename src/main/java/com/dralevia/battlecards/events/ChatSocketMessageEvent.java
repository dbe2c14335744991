/*
 * Event carrying a message string and a JsonValue, with a static fire helper that obtains, fills
 * and dispatches one instance through the EventManager singleton.
 */
package com.dralevia.battlecards.events;

import com.badlogic.gdx.utils.JsonValue;

public class ChatSocketMessageEvent extends Event{

    private String message;
    private JsonValue jsonValue;

    public void set(String message, JsonValue jsonValue) {
        this.message = message;
        this.jsonValue = jsonValue;
    }

    public String getMessage() {
        return message;
    }

    public JsonValue getJsonValue() {
        return jsonValue;
    }

    /**
     * The event is filled before fireEvent is called, so handlers can already read the message and
     * the JSON.
     */
    public static void fire(String message, JsonValue jsonValue) {
        ChatSocketMessageEvent event = EventManager.getInstance().obtainEvent(ChatSocketMessageEvent.class);
        event.set(message, jsonValue);
        EventManager.getInstance().fireEvent(event);
    }

}
