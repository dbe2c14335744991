/*
 * fire is the only way the code gives this event its state.
 */
package com.dralevia.battlecards.events;

/**
 * Reports that the battle socket connected or disconnected.
 */
public class SocketStatusChangeEvent extends Event {

	public enum State {
		CONNECTED,
		DISCONNECTED
	}

	private State state;

	public State getState() {
		return state;
	}

	/**
	 * Takes a pooled instance from EventManager, sets its state and fires it in one call.
	 */
	public static void fire(State state) {
		SocketStatusChangeEvent event = EventManager.getInstance().obtainEvent(SocketStatusChangeEvent.class);
		event.state = state;

		EventManager.getInstance().fireEvent(event);
	}
}
