/*
 * Payload-free analytics event that is always reported when fired.
 */
package com.dralevia.battlecards.events;

public class LevelUpThreeFromTwoEvent extends FireBaseEvent {

	@Override
	public boolean shouldSendToFireBase() {
		return true;
	}
}
