/*
 * Carries a direction, plus a cancelled flag that handlers set through cancel.
 */
package com.dralevia.battlecards.events;

public class MoveCommandSentEvent extends Event {

	public int direction;
	public boolean cancelled = false;

	public void cancel() {
		this.cancelled = true;
	}
}
