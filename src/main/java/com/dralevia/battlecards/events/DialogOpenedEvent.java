/*
 * Dialog event adding only a no-argument constructor to ADialogEvent.
 */
package com.dralevia.battlecards.events;

public class DialogOpenedEvent extends ADialogEvent {

    public DialogOpenedEvent() {
        super();
    }
}
