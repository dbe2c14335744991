/*
 * A blue text button that select switches to the "btn-green" drawable pair and deselect switches
 * back to blue, shown from the next draw.
 */
package com.dralevia.battlecards.ui.widgets.buttons;

import com.dralevia.battlecards.lang.I18NKeys;

public class SelectableButton extends TextButton {

    public SelectableButton(I18NKeys i18NKey) {
        super(i18NKey, "btn-blue");
    }

    public void select() {
        setBackgroundDrawable("btn-green");
    }

    public void deselect() {
        setBackgroundDrawable("btn-blue");
    }
}
