/*
 * Blue icon button that shows the burger icon, set up through IconButton.build.
 */
package com.dralevia.battlecards.ui.widgets;

import com.dralevia.battlecards.ui.widgets.buttons.IconButton;

public class ReplayBurgerButton extends IconButton {

    public ReplayBurgerButton() {
        build("btn-blue", "ic-burger", 75, 10);
    }
}
