/*
 * Carries one tab name string, filled before firing, to observers.
 */
package com.dralevia.battlecards.events;

public class TabClickedEvent extends Event {

	private String tabName;

	public void set(String tabName) {
		this.tabName = tabName;
	}

	public String getTabName() {
		return tabName;
	}
}
