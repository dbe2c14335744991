/*
 * Lists the clan roles, each paired with its display text and translation key; fromString maps the
 * display text back to a role.
 */
package com.dralevia.battlecards.data;

import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.ui.widgets.clans.EnumWithText;

public enum UserClanRole implements EnumWithText {

	MEMBER ("Member", I18NKeys.CLAN_ROLE_MEMBER),
	MODERATOR ("Moderator", I18NKeys.CLAN_ROLE_MODERATOR),
	ADMIN ("Admin", I18NKeys.CLAN_ROLE_ADMIN);

	private String text;
	private I18NKeys key;

	UserClanRole(String text, I18NKeys key) {
		this.text = text;
		this.key = key;
	}

	/**
	 * Matching is exact and case-sensitive, and unknown text falls back to MEMBER; a null argument
	 * throws.
	 */
	static public UserClanRole fromString(String val) {
		if(val.equals("Member")) {
			return MEMBER;
		}
		if(val.equals("Moderator")) {
			return MODERATOR;
		}
		if(val.equals("Admin")) {
			return ADMIN;
		}

		return MEMBER;
	}

	@Override
	public String getText() {
		return text;
	}

	public I18NKeys getKey() {
		return key;
	}
}
