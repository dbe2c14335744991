/*
 * Firebase event reporting one card name; the field is tagged with the Firebase field name
 * cardName, and shouldSendToFireBase always returns true.
 */
package com.dralevia.battlecards.events;

public class AddCardToDeckEvent extends FireBaseEvent {

    @FirebaseField(fieldName = "cardName")
    private String cardName;

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardName() {
        return cardName;
    }

    @Override
    public boolean shouldSendToFireBase() {
        return true;
    }
}
