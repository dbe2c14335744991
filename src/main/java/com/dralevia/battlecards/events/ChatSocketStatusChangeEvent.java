package com.dralevia.battlecards.events;

/**
 * Reports a status change of the guild chat socket.
 */
public class ChatSocketStatusChangeEvent extends Event {

	public enum State {
		CONNECTED
	}

	private State state;

	public State getState() {
		return state;
	}

	public static void fire(State state) {
		// Taken from the pool; state is overwritten on every fire, replacing the value from its
		// last use.
		ChatSocketStatusChangeEvent event = EventManager.getInstance().obtainEvent(ChatSocketStatusChangeEvent.class);
		event.state = state;

		EventManager.getInstance().fireEvent(event);
	}
}
