/*
 * Event exposing the chore involved as one public AChore field.
 */
package com.dralevia.battlecards.events;

import com.dralevia.battlecards.systems.chores.AChore;

public class ChoreCompleteEvent extends Event {

    public AChore chore;

    public ChoreCompleteEvent() {
        super();
    }
}
