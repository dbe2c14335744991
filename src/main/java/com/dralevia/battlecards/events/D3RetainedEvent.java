/*
 * Firebase event with no fields; shouldSendToFireBase always returns true.
 */
package com.dralevia.battlecards.events;

public class D3RetainedEvent extends FireBaseEvent {
    @Override
    public boolean shouldSendToFireBase() {
        return true;
    }
}
