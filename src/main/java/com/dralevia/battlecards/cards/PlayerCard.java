/*
 * A fighting card owned by a player, adding the player's ID, energy, a move cool-down time and a
 * hand of ability cards keyed by slot number. When the JSON names the local player, loading marks
 * the view as the playing player and takes the cool-down from the JSON or from the global game
 * config. In that case any energy in the JSON is also pushed to the battle UI. The hand is rebuilt
 * on every load.
 */
package com.dralevia.battlecards.cards;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.data.AbilityCardData;
import com.dralevia.battlecards.view.ViewPools;
import com.dralevia.battlecards.view.cards.PlayerCardView;

public class PlayerCard extends NPCCard<PlayerCardView> {

    private ObjectMap<Integer, AbilityCardData> playerHand= new ObjectMap<>();

    private String playerId = "";

    private float moveTime;

    private float energy;
    private int maxEnergy;


    public void setEnergy(float energy) {
        this.energy = energy;
    }

    @Override
    public PlayerCardView declareView() {
        return ViewPools.obtainView(PlayerCardView.class);
    }

    @Override
    public void initFromJson(JsonValue jsonValue) {
        super.initFromJson(jsonValue);

        // No default is given, so JSON without "playerId" throws.
        this.playerId = jsonValue.getString("playerId");

        // Only the local player's card sets the cool-down; other cards keep their previous value,
        // zero at first.
        if (playerId.equals(BattleCards.API().Network().getPlayerId())) {
            view.setPlayingPlayer(true);
            moveTime = jsonValue.getFloat("moveCoolDownTime", BattleCards.API().Game().getGlobalGameConfig().moveCoolDownTime);
        }

        if(jsonValue.has("energy")) {
            this.energy = jsonValue.getFloat("energy");
            // Relies on the view flag set above, so this must run after the player check.
            if(view.isPlayingPlayer()) {
                BattleCards.API().UI().getBattleUI().setEnergy(energy);
            }
        }

        // Cleared first so slots absent from the new JSON disappear instead of lingering.
        playerHand.clear();

        if (jsonValue.hasChild("hand")) {
            JsonValue handJson = jsonValue.get("hand");
            for (JsonValue cardJson: handJson) {
                // Child names must be integers: "2" maps to slot 2, while a non-numeric name
                // throws NumberFormatException.
                int handSlotId = Integer.parseInt(cardJson.name);
                playerHand.put(handSlotId, new AbilityCardData(cardJson));
            }
        }

    }

    public String getPlayerId() {
        return playerId;
    }

    public ObjectMap<Integer, AbilityCardData> getPlayerHand() {
        return playerHand;
    }

    public float getEnergy() {
        return energy;
    }

    public int getMaxEnergy() {
        return maxEnergy;
    }

    public float getMoveCoolDownTime() {
        return moveTime;
    }
}
