package com.dralevia.battlecards.events;

/**
 * Carries the player's coin total after a change.
 */
public class CoinsChangedEvent extends Event {

	/**
	 * reset does not clear this, so a reused event keeps its last total until set.
	 */
	private int coins;

	public void setCoins(int coins) {
		this.coins = coins;
	}
}
