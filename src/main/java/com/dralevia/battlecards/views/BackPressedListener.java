/*
 * Callback invoked with the CustomEditTextView on which back was pressed.
 */
package com.dralevia.battlecards.views;

public interface BackPressedListener {
	public void onBackPressed(CustomEditTextView client);
}
