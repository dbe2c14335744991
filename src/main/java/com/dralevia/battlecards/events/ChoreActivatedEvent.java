/*
 * Event subclass with no data; its constructor only calls Event's constructor.
 */
package com.dralevia.battlecards.events;

public class ChoreActivatedEvent extends Event {
    public ChoreActivatedEvent() {
        super();
    }
}
