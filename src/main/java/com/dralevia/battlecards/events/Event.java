package com.dralevia.battlecards.events;

import com.badlogic.gdx.utils.Pool;

/**
 * Base of every event on the EventManager bus. Events are pooled per class, so each subclass needs
 * a public no-arg constructor, and reset runs when the event goes back to its pool.
 */
public abstract class Event implements Pool.Poolable {

	/**
	 * Empty: fields a subclass leaves set survive into the next fire of the same class unless that
	 * subclass overrides this.
	 */
	@Override
	public void reset() {
	}
}
