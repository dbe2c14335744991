/*
 * Carries one LanguageChangeDialog.Language value from the firing code to its observers; it is not
 * reported to analytics.
 */
package com.dralevia.battlecards.events;

import com.dralevia.battlecards.ui.dialogs.settings.LanguageChangeDialog;

public class LanguageChangedEvent extends Event {

	private LanguageChangeDialog.Language language;

	public LanguageChangeDialog.Language getLanguage() {
		return language;
	}

	public void setLanguage(LanguageChangeDialog.Language language) {
		this.language = language;
	}
}
