package com.dralevia.battlecards.events;

/**
 * Carries the id of the chest slot the player clicked.
 */
public class ChestSlotClickedEvent extends Event {

	/**
	 * reset does not clear this; set it on every fire of a pooled event.
	 */
	private int slotId;

	public void setSlotId(int slotId) {
		this.slotId = slotId;
	}

	public int getSlotId() {
		return slotId;
	}
}
