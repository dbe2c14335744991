/*
 * Clan join modes with display text; the name CLOSED is matched against the clan JSON "type"
 * field.
 */
package com.dralevia.battlecards.ui.widgets.clans;

public enum ClanType implements EnumWithText {
	OPEN("Open"), CLOSED("Invite only");

	private String text;

	ClanType(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
