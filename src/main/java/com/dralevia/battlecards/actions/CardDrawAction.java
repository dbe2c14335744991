/*
 * Applies a card draw: when it is for the local player, energy is synced to the battle UI and the
 * player card, the drawn ability card goes into its hand slot and a sound plays. Draws for other
 * players change nothing here; both paths complete at once.
 */
package com.dralevia.battlecards.actions;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.cards.PlayerCard;
import com.dralevia.battlecards.data.AbilityCardData;

public class CardDrawAction extends BulkAction {

    @Override
    public void execute() {
        String playerId = BattleCards.API().Network().getPlayerId();

        String cardDrawnForPlayer = data.getString("playerId");
        int slotIndex = data.getInt("slotId");

        JsonValue cardJS = data.get("card");

        if(playerId.equals(cardDrawnForPlayer)) {
            // energySync is read only in this branch, so payloads for other players need not carry
            // it.
            float newEnergyValue = data.getFloat("energySync");
            BattleCards.API().UI().getBattleUI().setEnergy(newEnergyValue);

            ((PlayerCard)BattleCards.API().Data().getPlayerTile().getCard()).setEnergy(newEnergyValue);

            AbilityCardData abilityCardData = new AbilityCardData(cardJS);

            BattleCards.API().UI().getBattleUI().addCardToHand(slotIndex, abilityCardData);
            BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.ABILITY_APPEAR);
        }

        ActionQue.getInstance().notifyActionComplete(this);
    }
}
