/*
 * Wraps one UserDataPacket that is created with the event and refilled from JSON on each set, so
 * pooled reuse keeps the same packet.
 */
package com.dralevia.battlecards.events;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.data.UserDataPacket;

public class UserDataFetched extends Event  {

	UserDataPacket userDataPacket = new UserDataPacket();

	public void set(JsonValue data) {
		userDataPacket.setFromJson(data);
	}

	public UserDataPacket getUserDataPacket () {
		return userDataPacket;
	}


}
