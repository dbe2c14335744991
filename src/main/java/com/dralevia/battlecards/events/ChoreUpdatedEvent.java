/*
 * Event with public fields for the chore, an isLast flag and an item name.
 */
package com.dralevia.battlecards.events;

import com.dralevia.battlecards.systems.chores.AChore;

public class ChoreUpdatedEvent extends Event {

    public AChore chore;
    public boolean isLast;
    public String itemName;

    public ChoreUpdatedEvent() {
        super();
    }
}
