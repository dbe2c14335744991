package com.dralevia.battlecards.actions;

import com.badlogic.gdx.utils.Pool;

/**
 * Base of the battle actions run one at a time by ActionQue. Actions are pooled, so reset clears
 * the executed flag for the next use.
 */
public abstract class Action implements Pool.Poolable {

	private boolean executed;

	public abstract void execute();

	/**
	 * Package-private, so only code in the actions package marks an action executed.
	 */
	void setExecuted(boolean executed) {
		this.executed = executed;
	}

	boolean isExecuted() {
		return executed;
	}

	@Override
	public void reset() {
		executed = false;
	}
}
