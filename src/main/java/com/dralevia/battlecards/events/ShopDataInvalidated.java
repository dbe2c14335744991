/*
 * Holds its own price map: setPrices copies entries into it, and reset empties it before pooled
 * reuse.
 */
package com.dralevia.battlecards.events;

import com.badlogic.gdx.utils.ObjectMap;

public class ShopDataInvalidated extends Event {

	public ObjectMap<String, String> prices = new ObjectMap<>();

	public void setPrices(ObjectMap<String, String> prices) {
		this.prices.clear();
		this.prices.putAll(prices);
	}

	@Override
	public void reset() {
		this.prices.clear();
	}
}
