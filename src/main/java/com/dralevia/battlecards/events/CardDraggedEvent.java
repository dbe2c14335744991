/*
 * Drag event with a public hand card widget and first flag; reset calls Event's reset, then clears
 * both.
 */
package com.dralevia.battlecards.events;

import com.dralevia.battlecards.ui.cards.HandCardWidget;

public class CardDraggedEvent extends Event {

    public HandCardWidget cardWidget;
    public boolean first = false;

    @Override
    public void reset() {
        super.reset();
        cardWidget = null;
        first = false;
    }
}
