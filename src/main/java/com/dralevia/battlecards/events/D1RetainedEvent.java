/*
 * Firebase event with no fields that always asks to be sent.
 */
package com.dralevia.battlecards.events;

public class D1RetainedEvent extends FireBaseEvent {
    @Override
    public boolean shouldSendToFireBase() {
        return true;
    }
}
