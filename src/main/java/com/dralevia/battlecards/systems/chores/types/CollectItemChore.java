/*
 * Advances the count each time the current player consumes a card whose name passes the filter,
 * and passes that name to the update event.
 */
package com.dralevia.battlecards.systems.chores.types;

import com.dralevia.battlecards.systems.chores.AActionCountChore;

public class CollectItemChore extends AActionCountChore {

	public CollectItemChore(String name, String[] filter, int count) {
		super(name, filter, count);
	}

	@Override
	protected void onCardInvaded(String collectedName) {
		if(checkFilter(collectedName)) {
			incrementCount(collectedName);
		}
	}
}
