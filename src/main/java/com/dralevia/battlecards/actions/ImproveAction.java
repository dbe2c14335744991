/*
 * Applies an upgrade to the target tile: an NPCCard gets the sent max HP and HP and its view
 * reloads, and the improve effect plays on the tile view for any card. Completes at once.
 */
package com.dralevia.battlecards.actions;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Tile;
import com.dralevia.battlecards.cards.Card;
import com.dralevia.battlecards.cards.NPCCard;
import com.dralevia.battlecards.view.TileView;

public class ImproveAction extends BulkAction {
    @Override
    public void execute() {
        JsonValue targetCoords = data.get("target");
        int r = targetCoords.getInt("r");
        int c = targetCoords.getInt("c");
        // hp and maxHP are read without defaults, so getInt throws if either key is missing.
        int hp = data.getInt("hp");
        int maxHP = data.getInt("maxHP");

        Tile targetTile = BattleCards.API().Data().getTile(r, c);
        final Card targetCard = targetTile.getCard();
        if (targetCard instanceof NPCCard) {
            NPCCard npcCard = ((NPCCard) targetCard);
            // Max HP is set before HP, and the view reloads only after both are written.
            npcCard.setMaxHP(maxHP);
            npcCard.setHP(hp);
            npcCard.getView().reloadView(npcCard);
        }

        TileView tileView = BattleCards.API().Game().getTileView(targetTile);
        BattleCards.API().Effects().playGameEffect("improve", tileView, 0.7f);

        ActionQue.getInstance().notifyActionComplete(this);
    }


}
