/*
 * Completion event for an attack. Each getter casts the action field to AttackAction, reads column
 * c and row r from the from or to entry of its data, and returns the card on that tile.
 */
package com.dralevia.battlecards.events;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Tile;
import com.dralevia.battlecards.actions.AttackAction;
import com.dralevia.battlecards.cards.Card;

public class AttackActionEvent extends ActionCompleteEvent {

    public AttackActionEvent() {
    }

    public Card getFromCard() {
        JsonValue from = ((AttackAction)action).getData().get("from");
        int c = from.getInt("c");
        int r = from.getInt("r");

        // getTile takes the row before the column, the reverse of the order read above.
        Tile tile = BattleCards.API().Data().getTile(r, c);
        return tile.getCard();
    }

    public Card getToCard() {
        JsonValue from = ((AttackAction)action).getData().get("to");
        int c = from.getInt("c");
        int r = from.getInt("r");

        Tile tile = BattleCards.API().Data().getTile(r, c);
        return tile.getCard();
    }

}
