/*
 * Defines four card rarity tiers, each bound to a display color. It converts between a tier and
 * its lowercase string, a number from 0 to 3 and a translation key.
 */
package com.dralevia.battlecards.data;

import com.badlogic.gdx.graphics.Color;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.ui.GameColors;

public enum Rarity {

	COMMON(GameColors.RARITY_COMMON),
	RARE(GameColors.RARITY_RARE),
	EPIC(GameColors.RARITY_EPIC),
	LEGENDARY(GameColors.RARITY_LEGENDARY);

	static public Rarity fromString(String formatted) {
		// Lookup is exact and case-sensitive, and any unknown text falls back to COMMON; a null
		// argument throws, because switching on a null String does.
		switch (formatted) {
			case "common":
				return COMMON;
			case "rare":
				return RARE;
			case "epic":
				return EPIC;
			case "legendary":
				return LEGENDARY;
			default:
				return COMMON;
		}
	}

	private Color color;

	Rarity(Color color) {
		this.color = color;
	}

	/**
	 * The numbers follow declaration order, from COMMON = 0 up to LEGENDARY = 3.
	 */
	public int asInt() {
		if(this == COMMON) {
			return 0;
		}
		if(this == RARE) {
			return 1;
		}
		if(this == EPIC) {
			return 2;
		}
		if(this == LEGENDARY) {
			return 3;
		}

		return 0;
	}

	/**
	 * Returns the same spellings that fromString accepts, so a tier survives a round trip through
	 * the two methods.
	 */
	public String asString() {
		if(this == COMMON) {
			return "common";
		}
		if(this == RARE) {
			return "rare";
		}
		if(this == EPIC) {
			return "epic";
		}
		if(this == LEGENDARY) {
			return "legendary";
		}
		return "common";

	}

	public I18NKeys asText() {
		if(this == COMMON) {
			return I18NKeys.RARITY_COMMON;
		}
		if(this == RARE) {
			return I18NKeys.RARITY_RARE;
		}
		if(this == EPIC) {
			return I18NKeys.RARITY_EPIC;
		}
		if(this == LEGENDARY) {
			return I18NKeys.RARITY_LEGENDARY;
		}

		return I18NKeys.RARITY_COMMON;
	}

	public Color getColor() {
		return color;
	}
}
