/*
 * Click event carrying a card name and a public failed flag.
 */
package com.dralevia.battlecards.events;

public class CardWidgetClickedEvent extends Event {

    private String cardName;
    public boolean failed = false;

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardName() {
        return this.cardName;
    }

    /**
     * Resets only the failed flag; cardName keeps its value until it is set again.
     */
    @Override
    public void reset() {
        failed = false;
    }
}
