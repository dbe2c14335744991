/*
 * Lets enums, such as ClanType, supply a display text.
 */
package com.dralevia.battlecards.ui.widgets.clans;

public interface EnumWithText {

	String getText();
}
