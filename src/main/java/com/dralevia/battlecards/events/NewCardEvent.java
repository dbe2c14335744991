/*
 * Always-sent analytics event reporting the card name that was set under the cardName parameter.
 */
package com.dralevia.battlecards.events;

public class NewCardEvent extends FireBaseEvent {

	@FirebaseField(fieldName = "cardName")
	private String cardName;

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}


	@Override
	public boolean shouldSendToFireBase() {
		return true;
	}
}
