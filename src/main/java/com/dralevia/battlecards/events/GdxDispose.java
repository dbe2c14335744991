/*
 * Payload-free event that is always reported to analytics when fired.
 */
package com.dralevia.battlecards.events;

public class GdxDispose extends FireBaseEvent {
	@Override
	public boolean shouldSendToFireBase() {
		return true;
	}
}
