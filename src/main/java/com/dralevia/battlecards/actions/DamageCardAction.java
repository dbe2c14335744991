/*
 * Applies server-reported damage to the card on the target tile: for an NPCCard it sets the new
 * HP, reloads the matching view, flies the damage as a negative number and notes whether the card
 * belongs to the local player. An optional custom effect plays on the card, then the action
 * completes at once.
 */
package com.dralevia.battlecards.actions;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Tile;
import com.dralevia.battlecards.cards.Card;
import com.dralevia.battlecards.cards.NPCCard;
import com.dralevia.battlecards.cards.PlayerCard;
import com.dralevia.battlecards.view.cards.PlayerCardView;

public class DamageCardAction extends BulkAction {

    /**
     * Set on every execute, including non-NPC targets, so it holds the latest target.
     */
    public Card targetCard;
    private boolean isToCurrentPlayer = false;

    @Override
    public void execute() {
        isToCurrentPlayer = false;
        JsonValue targetCardCoords = data.get("target");

        int row = targetCardCoords.getInt("r");
        int col = targetCardCoords.getInt("c");
        // dmg and hp default to 0; dmg 15 shows -15 over the card, while hp is taken as the new
        // value, not subtracted.
        int dmg = data.getInt("dmg", 0);
        int newHp = data.getInt("hp", 0);
        String customEffect = data.getString("customEffect", null);

        Tile targetTile = BattleCards.API().Data().getTile(row, col);
        final Card targetCard = targetTile.getCard();

        this.targetCard = targetCard;

        if (targetCard instanceof NPCCard) {
            NPCCard npc = (NPCCard) targetCard;
            npc.setHP(newHp);

            // PlayerCard is tested inside the NPCCard branch, so player cards reload through
            // PlayerCardView and others through the NPC view.
            boolean isPlayer = targetCard instanceof PlayerCard;
            if (isPlayer) {
                PlayerCardView playerView = (PlayerCardView) targetCard.getView();
                playerView.reloadView((PlayerCard) targetCard);
            } else {
                npc.getView().reloadView(npc);
            }

            BattleCards.API().Effects().flyInteger(-dmg, targetCard.getView());

            if (isPlayer) {
                PlayerCard playerCard = (PlayerCard) targetCard;
                isToCurrentPlayer = false;
                if(playerCard.getPlayerId().equals(BattleCards.API().Network().getPlayerId())) {
                    isToCurrentPlayer = true;
                }
            }
        }

        // Played whatever the card type, with the card looked up again from the tile.
        if (customEffect != null) {
            BattleCards.API().Effects().playGameEffect(customEffect, targetTile.getCard().getView(), 3);
        }

        ActionQue.getInstance().notifyActionComplete(this);

    }

    public boolean isToCurrentPlayer() {
        return isToCurrentPlayer;
    }
}
