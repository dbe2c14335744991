/*
 * Advances the count each time a removed card's name passes the filter; an empty filter counts
 * every removal.
 */
package com.dralevia.battlecards.systems.chores.types;

import com.dralevia.battlecards.systems.chores.AActionCountChore;

public class KillNPCChore extends AActionCountChore {

	public KillNPCChore(String name, String[] filter, int count) {
		super(name, filter, count);
	}

	@Override
	protected void onCardRemoved(String itemDroppedName) {
		if(checkFilter(itemDroppedName)) {
			incrementCount(itemDroppedName);
		}
	}
}
