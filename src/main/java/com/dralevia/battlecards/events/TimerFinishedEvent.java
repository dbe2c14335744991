/*
 * Carries the UUID of a timer to observers; it is not sent to analytics.
 */
package com.dralevia.battlecards.events;

import java.util.UUID;

public class TimerFinishedEvent extends Event {

	private UUID timerID;

	public UUID getTimerID() {
		return timerID;
	}

	public void setTimerID(UUID timerID) {
		this.timerID = timerID;
	}
}
