/*
 * Heals the card at the "targetTile" position: the heal effect plays on any card, and for an
 * NPCCard the new HP is stored, the view animates toward it against max HP and the gained amount
 * flies up. The action completes at once.
 */
package com.dralevia.battlecards.actions;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Tile;
import com.dralevia.battlecards.cards.Card;
import com.dralevia.battlecards.cards.NPCCard;
import com.dralevia.battlecards.view.cards.NPCCardView;

public class HealNPCAction extends BulkAction {

    @Override
    public void execute() {
        // prevHP and newHP have no defaults; a missing key makes getInt throw.
        int prevHP = data.getInt("prevHP");
        int newHP = data.getInt("newHP");

        JsonValue coords = data.get("targetTile");
        int r = coords.getInt("r");
        int c = coords.getInt("c");

        final Tile targetTile = BattleCards.API().Data().getTile(r, c);

        final Card targetCard = targetTile.getCard();
        BattleCards.API().Effects().playGameEffect("particle-game-heal-potion", targetCard.getView(), 2);
        if (targetCard instanceof NPCCard) {
            NPCCard npcCard = ((NPCCard) targetCard);
            npcCard.setHP(newHP);
            NPCCardView view = npcCard.getView();
            view.heal(newHP, npcCard.getMaxHP());
            // Shows the difference, e.g. prevHP 20 and newHP 35 fly +15.
            BattleCards.API().Effects().flyInteger(newHP-prevHP, view);
        }

        ActionQue.getInstance().notifyActionComplete(this);
    }
}
