/*
 * Builds reward entries from JSON. The static factory chooses a subclass by the first reward key
 * it finds. Each subclass sets the payload, the amount and an icon name. The icon comes from an
 * explicit "icon" value, from amount tiers for coins and gems, or from a lookup in the global game
 * config or the battle page UI. Those lookups need that config and UI to exist when the reward is
 * parsed.
 */
package com.dralevia.battlecards.data;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;

public class RewardData implements Comparable<RewardData>{
    protected String name;
    protected boolean special;
    protected int level;
    protected int amount;
    protected String iconName;
    protected JsonValue payload;

    public int getAmount() {
        return amount;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public boolean isSpecial() {
        return special;
    }

    public String getIconName() {
        return iconName;
    }

    /**
     * Keys are checked in a fixed order of coins, gems, chest, card and character, so data with
     * both "coins" and "gems" becomes a coin reward; data with none of these keys yields null.
     */
    public static RewardData factory(JsonValue rewardData) {
        if (rewardData.has("coins")) {
            return new CoinRewardData(rewardData);
        }
        if (rewardData.has("gems")) {
            return new GemRewardData(rewardData);
        }
        if (rewardData.has("chest")) {
            return new ChestRewardData(rewardData);
        }
        if (rewardData.has("card")) {
            return new CardRewardData(rewardData);
        }
        if (rewardData.has("character")) {
            return new CharacterRewardData(rewardData);
        }
        return null;
    }

    /**
     * Private, so only the nested subclasses can extend or build it; missing name, level and
     * special fields default to "reward", 0 and false.
     */
    private RewardData(JsonValue data) {
        this.name = data.getString("name", "reward");
        this.level = data.getInt("level", 0);
        this.special = data.getBoolean("special", false);
    }

    /**
     * Orders rewards by ascending level.
     */
    @Override
    public int compareTo(RewardData rewardData) {
        // Rewards of different kinds that share a level compare as equal.
        return Integer.compare(level, rewardData.getLevel());
    }

    public JsonValue getPayload() {
        return payload;
    }

    public static class CoinRewardData extends RewardData {

        CoinRewardData(JsonValue data) {
            super(data);
            JsonValue coinData = data.get("coins");
            payload = coinData;
            // Coins default to an amount of 0, while the other subclasses read "amount" with no
            // default and throw if it is missing.
            amount = coinData.getInt("amount", 0);
            if(coinData.has("icon")) {
                iconName = coinData.getString("icon");
            } else {
                // Picks one of four icons by amount; for example, 2500 coins is at least 1000 and
                // below 10000, so it gives "ic-gold-1".
                if (amount < 1000) {
                    iconName = "ic-gold-0";
                } else
                if (amount < 10000) {
                    iconName = "ic-gold-1";
                } else
                if (amount < 100000) {
                    iconName = "ic-gold-2";
                } else {
                    iconName = "ic-gold-3";
                }
            }
        }
    }

    public static class GemRewardData extends RewardData {
        GemRewardData(JsonValue data) {
            super(data);
            JsonValue gemData = data.get("gems");
            payload = gemData;
            amount = gemData.getInt("amount");
            if(gemData.has("icon")) {
                iconName = gemData.getString("icon");
            } else {
                // Same tiering with gem thresholds; for example, 800 gems gives "ic-gem-1".
                if (amount < 500) {
                    iconName = "ic-gem-0";
                } else
                if (amount < 1200) {
                    iconName = "ic-gem-1";
                } else
                if (amount < 6500) {
                    iconName = "ic-gem-2";
                } else {
                    iconName = "ic-gem-3";
                }
            }

        }
    }

    public static class ChestRewardData extends RewardData {
        private final String chestName;

        public String getChestName() {
            return chestName;
        }

        ChestRewardData(JsonValue data) {
            super(data);
            JsonValue chestData = data.get("chest");
            payload = chestData;
            amount = chestData.getInt("amount");
            chestName = chestData.getString("name");
            if(chestData.has("icon")) {
                iconName = chestData.getString("icon");
            } else {
                // A chest name that is missing from chestMap returns null, and the next line then
                // fails.
                ChestData chestData1 = BattleCards.API().Game().getGlobalGameConfig().chestMap.get(chestName);
                iconName = chestData1.icon + "-small";
            }
        }
    }

    public static class CardRewardData extends RewardData {
        private final String cardName;

        public String getCardName() {
            return cardName;
        }

        CardRewardData(JsonValue data) {
            super(data);
            JsonValue cardData = data.get("card");
            // Unlike the other subclasses, the payload is a new node named "card" that wraps the
            // card object as its child, not the object itself.
            payload = new JsonValue("card");
            payload.setName("card");
            payload.addChild(cardData);

            amount = cardData.getInt("amount");
            cardName = cardData.getString("name");
            if(cardData.has("icon")) {
                iconName = cardData.getString("icon");
            } else {
                // Hidden cards and unknown names are absent from abilityMap, so they return null
                // here and the next line fails.
                AbilityCardData cardData1 = BattleCards.API().Game().getGlobalGameConfig().getCardData(cardName);
                iconName = cardData1.iconName;
            }
        }
    }

    public static class CharacterRewardData extends RewardData {
        private final String characterName;

        public String getCharacterName() {
            return characterName;
        }

        CharacterRewardData(JsonValue data) {
            super(data);
            JsonValue characterData = data.get("character");
            payload = characterData;
            amount = characterData.getInt("amount");
            characterName = characterData.getString("name");

            if(characterData.has("icon")) {
                iconName = characterData.getString("icon");
            } else {
                // Without an explicit icon, this reaches through the UI, so the main page's battle
                // page must already exist when the reward is parsed.
                iconName = BattleCards.API().UI().getMainPage().getBattlePage().getCharacterIconName(characterName);
            }

        }
    }
}
