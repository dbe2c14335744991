/*
 * Parameterless analytics event; shouldSendToFireBase always returns true.
 */
package com.dralevia.battlecards.events;

public class TutorialCompleteEvent extends FireBaseEvent {
	@Override
	public boolean shouldSendToFireBase() {
		return true;
	}
}
