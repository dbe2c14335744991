/*
 * Drop event holding a card name, an optional target tile and a public noObjections flag that
 * starts true; hasTargetTile reports whether a tile was set.
 */
package com.dralevia.battlecards.events;

import com.dralevia.battlecards.Tile;

public class CardDroppedEvent extends Event {

    private String cardName;
    private Tile target;

    public boolean noObjections = true;

    public void setTargetTile(Tile target) {
        this.target = target;
    }

    public boolean hasTargetTile() {
        if (this.target != null) {
            return true;
        }
        return false;
    }

    public Tile getTargetTile() {
        return this.target;
    }

    /**
     * Writes the same field that getCardName returns.
     */
    public void setAbilityName(String name) {
        this.cardName = name;
    }

    public String getCardName() {
        return this.cardName;
    }
}
