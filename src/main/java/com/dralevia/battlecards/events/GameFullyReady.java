/*
 * Always-sent analytics event reporting the user name that was set as the userName parameter.
 */
package com.dralevia.battlecards.events;

public class GameFullyReady extends FireBaseEvent {

	@FirebaseField(fieldName = "userName")
	private String userName;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public boolean shouldSendToFireBase() {
		return true;
	}
}
