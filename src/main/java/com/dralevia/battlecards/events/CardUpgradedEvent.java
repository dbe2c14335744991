/*
 * Event carrying a card name, written by set and read by getCardName.
 */
package com.dralevia.battlecards.events;

public class CardUpgradedEvent extends Event{

    private String cardName;

    public void set(String cardName) {
        this.cardName = cardName;
    }

    public String getCardName() {
        return cardName;
    }
}
