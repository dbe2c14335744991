/*
 * Base for events that fireEvent may report to analytics, depending on shouldSendToFireBase.
 */
package com.dralevia.battlecards.events;

public abstract class FireBaseEvent extends Event {
	public abstract boolean shouldSendToFireBase();
}
