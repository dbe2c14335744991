/*
 * Lays out four chest slot widgets in one horizontal row, centred between two expanding empty
 * cells. setData pushes slot data into the widgets by index. Other methods pass clicks and updates
 * through to one slot or to all of them.
 */
package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.battlecards.data.ChestInstance;

public class ChestSlotPanel extends Table {
    /**
     * A widget's index in this array equals the slot id given to its constructor. Slot-id lookups
     * rely on that match.
     */
    Array<ChestSlotWidget> slotWidgets = new Array<>();

    public ChestSlotPanel() {

        build();
    }

    private void build() {

        // This expanding empty cell and the one after the loop split the spare width, which
        // centres the four slots.
        add().expandX();

        for (int i = 0; i < 4; i++) {
            ChestSlotWidget chestSlotWidget = new ChestSlotWidget(i);
            chestSlotWidget.setEmpty();
            slotWidgets.add(chestSlotWidget);

            float width = 20f;

            // The last slot gets no right padding, so the 20-unit gap appears only between slots.
            if (i == 3) {
                width = 0;
            }
            add(chestSlotWidget).padRight(width).size(240, 300);
        }

        add().expandX();
        invalidate();
        pack();
    }

    public void disableClick() {
        for (ChestSlotWidget slotWidget : slotWidgets) {
            slotWidget.disable();
        }
    }

    public void enableClick() {
        for (ChestSlotWidget slotWidget : slotWidgets) {
            slotWidget.enable();
        }
    }

    /**
     * Only keys 0 to 3 are read. A missing key empties that slot, and any other keys are ignored.
     */
    public void setData(ObjectMap<Integer, ChestInstance> chestSlots) {
        for (int i = 0; i < 4; i++) {
            if (chestSlots.containsKey(i)) {
                slotWidgets.get(i).setFromData(chestSlots.get(i));
            } else {
                slotWidgets.get(i).setEmpty();
            }
        }
    }

    public void updateSlot(int slotId, ChestInstance data) {
        // slotId must be 0 to 3, or Array.get throws an IndexOutOfBoundsException.
        slotWidgets.get(slotId).setFromData(data);
    }

    public ChestSlotWidget getSlotWidget(int slotId) {
        return slotWidgets.get(slotId);
    }

    public void disableSlot(int barId) {
        slotWidgets.get(barId).disable();
    }

    public void enableSlot(int barId) {
        slotWidgets.get(barId).enable();
    }
}
