/*
 * Base for dialog events; setDialog keeps only the dialog's simple class name, which getDialogName
 * returns.
 */
package com.dralevia.battlecards.events;

import com.dralevia.battlecards.ui.dialogs.BaseDialog;

public class ADialogEvent extends Event {

    protected String name;

    public void setDialog(BaseDialog dialog) {
        name = dialog.getClass().getSimpleName();
    }

    public String getDialogName() {
        return name;
    }
}
