/*
 * Carries one player name string, filled through set before firing.
 */
package com.dralevia.battlecards.events;

public class PlayerNameChangeEvent extends Event {

	private String playerName;

	public void set(String playerName) {
		this.playerName = playerName;
	}

	public String getPlayerName() {
		return playerName;
	}
}
