/*
 * Holds a received game configuration: board size, wrap flag, energy multiplier and reversed
 * player are copied from JSON, along with the JSON itself.
 */
package com.dralevia.battlecards.events;

import com.badlogic.gdx.utils.JsonValue;

public class GameConfigReceived extends Event {

	private int rows;
	private int columns;
	private boolean disableWrap;
	public JsonValue data;

	public String reversePlayer;

	public float energySpeedMultiplier;

	public void set(JsonValue config) {
		// Missing rows or cols become 0, and a missing disableWrap becomes false.
		rows = config.getInt("rows", 0);
		columns = config.getInt("cols", 0);
		disableWrap = config.getBoolean("disableWrap", false);

		energySpeedMultiplier = config.getFloat("energySpeedMultiplier");

		reversePlayer = config.getString("reverseFor");

		data = config;
	}

	public int getRows() {
		return rows;
	}

	public int getColumns() {
		return columns;
	}

	public boolean isBoardWrapDisabled() {
		return disableWrap;
	}

	@Override
	public void reset() {
		data = null;
	}
}
