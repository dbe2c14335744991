/*
 * Always-sent analytics event carrying game-start JSON, which is not reported because it lacks
 * @FirebaseField.
 */
package com.dralevia.battlecards.events;

import com.badlogic.gdx.utils.JsonValue;

public class GameStartedEvent extends FireBaseEvent {

	private JsonValue data;

	public void set(JsonValue data) {
		this.data = data;
	}

	public JsonValue getData() {
		return data;
	}

	@Override
	public boolean shouldSendToFireBase() {
		return true;
	}
}
