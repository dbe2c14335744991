/*
 * Icon button built with empty text and the ic-plyusik icon.
 */
package com.dralevia.battlecards.ui.widgets;

import com.dralevia.battlecards.ui.widgets.buttons.IconButton;

public class AddButton extends IconButton {
    public AddButton () {
        build("", "ic-plyusik", 52f, 0f);
    }
}
