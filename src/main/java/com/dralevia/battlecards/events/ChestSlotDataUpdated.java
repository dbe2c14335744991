/*
 * Event pairing a slot id with the ChestInstance for that slot; set assigns both together, and
 * each has its own getter.
 */
package com.dralevia.battlecards.events;

import com.dralevia.battlecards.data.ChestInstance;

public class ChestSlotDataUpdated extends Event {


    private int slotId;
    private ChestInstance chestInstance;


    public void set(int slotId, ChestInstance chestInstance) {
        this.slotId = slotId;
        this.chestInstance = chestInstance;
    }

    public int getSlotId() {
        return slotId;
    }

    public ChestInstance getChestInstance() {
        return chestInstance;
    }
}
