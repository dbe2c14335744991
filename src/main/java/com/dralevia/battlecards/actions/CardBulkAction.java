/*
 * Resolves the "target" row and column in the payload to a tile, its view, its card and the card's
 * view, then passes all four to the subclass's execute.
 */
package com.dralevia.battlecards.actions;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Tile;
import com.dralevia.battlecards.cards.Card;
import com.dralevia.battlecards.view.TileView;
import com.dralevia.battlecards.view.cards.CardView;

public abstract class CardBulkAction extends BulkAction {

    @Override
    public void execute() {
        JsonValue target = data.get("target");
        int row = target.getInt("r");
        int col = target.getInt("c");

        Tile tile = BattleCards.API().Data().getTile(row, col);
        TileView tileView = BattleCards.API().Game().getTileView(tile);
        // A card must occupy the target tile; an empty tile makes card.getView() throw a
        // NullPointerException.
        Card card = tile.getCard();
        CardView cardView = card.getView();

        execute(tile, tileView, card, cardView);
    }

    public abstract void execute(Tile tile, TileView tileView, Card card, CardView cardView);
}
