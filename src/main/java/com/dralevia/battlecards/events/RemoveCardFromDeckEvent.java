/*
 * Carries a deck slot index for observers; nothing is sent to analytics.
 */
package com.dralevia.battlecards.events;

public class RemoveCardFromDeckEvent extends Event {

	private int deckSlot;

	public void setDeckSlot(int deckSlot) {
		this.deckSlot = deckSlot;
	}

	public int getDeckSlot() {
		return deckSlot;
	}
}
