/*
 * Carries a socket message string and its parsed JSON to observers.
 */
package com.dralevia.battlecards.events;

import com.badlogic.gdx.utils.JsonValue;

public class SocketMessageEvent extends Event {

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
	 * Obtains, fills and dispatches a pooled event in one call; the event returns to the pool
	 * inside fireEvent.
	 */
	public static void fire(String message, JsonValue jsonValue) {
		SocketMessageEvent event = EventManager.getInstance().obtainEvent(SocketMessageEvent.class);
		event.set(message, jsonValue);

		EventManager.getInstance().fireEvent(event);
	}
}
