/*
 * Lets the player pick the game language from a grid of buttons, one per entry of the Language
 * enum. Each click moves the selection highlight to the clicked button and fires a
 * LanguageChangedEvent carrying the chosen language through the EventManager.
 */
package com.dralevia.battlecards.ui.dialogs.settings;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.LanguageChangedEvent;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.Internalisation;
import com.dralevia.battlecards.ui.dialogs.TitleDialog;
import com.dralevia.battlecards.ui.widgets.buttons.SelectableButton;

import java.util.Locale;

public class LanguageChangeDialog extends TitleDialog {

	/**
	 * Pairs each supported language with its display text key and the Locale used for it.
	 */
	public enum Language {
		ENGLISH(I18NKeys.ENGLISH, Internalisation.ENGLISH),
		ARMENIAN(I18NKeys.ARMENIAN, Internalisation.ARMENIAN),
		RUSSIAN(I18NKeys.RUSSIAN, Internalisation.RUSSIAN),
		FRENCH(I18NKeys.FRENCH, Internalisation.FRENCH),
		GERMAN(I18NKeys.GERMAN, Internalisation.GERMAN),
		SPANISH(I18NKeys.SPANISH, Internalisation.SPANISH);

		private final I18NKeys languageKey;
		private final Locale locale;

		public I18NKeys getLanguageKey() {
			return languageKey;
		}

		public Locale getLocale() {
			return locale;
		}

		Language (I18NKeys languageKey, Locale locale) {

			this.languageKey = languageKey;
			this.locale = locale;
		}


		/**
		 * Matches the given code against each Locale's language code, ignoring case, in
		 * declaration order; a code that matches nothing, including null, falls back to ENGLISH.
		 */
		public static Language getForCode(String locale) {
			for (Language language : Language.values()) {
				if (language.getLocale().getLanguage().equalsIgnoreCase(locale)) {
					return language;
				}
			}
			return ENGLISH; // default
		}
	}

	private ObjectMap<Language, SelectableButton> languageButtons;
	private Language currentLanguage;

	public LanguageChangeDialog () {
		super(I18NKeys.CHOOSE_LANGUAGE);
	}

	@Override
	protected Table buildContent () {
		final Table table = new Table();

		table.pad(40);

		table.top();

		// Every button gets the same 330 by 128 size, with spacing between columns and rows.
		table.defaults().size(330, 128).expandX().spaceLeft(64).spaceBottom(22);

		// Maps each language to its button so the previously chosen one can be deselected.
		languageButtons = new ObjectMap<Language, SelectableButton>();
		int c = 0;
		for (Language language : Language.class.getEnumConstants()) {
			SelectableButton btn = new SelectableButton(language.getLanguageKey());
			final Language finalLanguage = language;
			btn.addListener(new ClickListener(){
				@Override
				public void clicked (InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					// currentLanguage is null until the first click in this dialog, so there is no
					// earlier button to deselect then.
					if (currentLanguage != null) {
						languageButtons.get(currentLanguage).deselect();
					}
					currentLanguage = finalLanguage;
					btn.select();
					// The event is obtained from the EventManager rather than constructed, then
					// filled and fired.
					LanguageChangedEvent changedEvent = EventManager.getInstance().obtainEvent(LanguageChangedEvent.class);
					changedEvent.setLanguage(currentLanguage);
					EventManager.getInstance().fireEvent(changedEvent);
				}
			});
			c++;
			languageButtons.put(language, btn);
			table.add(btn);
			// A row break after every second button lays the six languages out in three rows of
			// two.
			if (c%2 == 0) {
				table.row();
			}
		}

		return table;
	}
}
