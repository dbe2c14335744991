/*
 * Carries a TileView and whether the touch went DOWN or UP; both are filled through set before
 * firing.
 */
package com.dralevia.battlecards.events;

import com.dralevia.battlecards.view.TileView;

public class TileTouchEvent extends Event {

	public enum TouchType {
		DOWN, UP
	}

	private TouchType type;
	private TileView tileView;

	public void set (TileView tileView, TouchType type) {
		this.tileView = tileView;
		this.type = type;
	}

	public TouchType getType() {
		return type;
	}

	public TileView getTileView() {
		return tileView;
	}
}
