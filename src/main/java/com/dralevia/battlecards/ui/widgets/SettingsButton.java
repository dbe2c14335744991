/*
 * Icon-only button showing the "ic-widget" region.
 */
package com.dralevia.battlecards.ui.widgets;

import com.dralevia.battlecards.ui.widgets.buttons.IconButton;

public class SettingsButton extends IconButton {

	public SettingsButton () {
		build(null, "ic-widget", 75f, 0);
	}

}
