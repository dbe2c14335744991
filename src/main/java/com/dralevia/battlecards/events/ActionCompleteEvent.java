package com.dralevia.battlecards.events;

import com.dralevia.battlecards.actions.Action;

/**
 * Carries a finished action with the hash of its batch and whether it was the batch's last one.
 */
public class ActionCompleteEvent extends Event {

	/**
	 * reset does not clear action, hash or isLast, so a pooled event keeps its last values until
	 * they are set again.
	 */
	Action action;
	private int hash;
	public boolean isLast;

	public void setHash(int hash, boolean isLast) {
		this.hash = hash;
		this.isLast = isLast;
	}

	public int getHash() {
		return hash;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	public Action getAction() {
		return action;
	}
}
