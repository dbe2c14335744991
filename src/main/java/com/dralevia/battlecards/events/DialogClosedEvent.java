/*
 * Dialog event that adds nothing to ADialogEvent beyond a no-argument constructor.
 */
package com.dralevia.battlecards.events;

public class DialogClosedEvent extends ADialogEvent{

    public DialogClosedEvent() {
        super();
    }
}
