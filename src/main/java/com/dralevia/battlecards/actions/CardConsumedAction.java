/*
 * Records whether the consumed card came from the local player, and its name, then completes at
 * once; the getters expose both afterwards.
 */
package com.dralevia.battlecards.actions;

import com.dralevia.battlecards.BattleCards;

public class CardConsumedAction extends BulkAction {

    private boolean isCurrentPlayer = false;
    private String consumedCardName;

    @Override
    public void execute() {
        String from = data.getString("from", "");
        String consumed = data.getString("consumed", "");

        // Cleared before the check so a result from an earlier execute does not carry over.
        isCurrentPlayer = false;
        if (BattleCards.API().Network().getPlayerId().equals(from)) {
            isCurrentPlayer = true;
        }

        consumedCardName = consumed;

        ActionQue.getInstance().notifyActionComplete(this);
    }

    public boolean isCurrentPlayer() {
        return isCurrentPlayer;
    }

    public String getConsumedCardName() {
        return consumedCardName;
    }
}
