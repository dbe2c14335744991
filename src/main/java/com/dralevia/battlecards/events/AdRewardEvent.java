/*
 * Firebase event with no fields whose shouldSendToFireBase always returns true.
 */
package com.dralevia.battlecards.events;

public class AdRewardEvent extends FireBaseEvent {
    @Override
    public boolean shouldSendToFireBase() {
        return true;
    }
}
