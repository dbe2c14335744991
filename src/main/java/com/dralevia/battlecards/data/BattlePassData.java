/*
 * Holds a battle pass season's configuration read from JSON: season texts, a reset time, free and
 * paid reward tracks sorted after loading, and prices for levels and the gold bank.
 * getBattlePassLevelPrice maps a level to its price. getCurrentTrophyProgress walks those prices
 * from the user's next level to find the trophies left toward the first level they do not cover.
 */
package com.dralevia.battlecards.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;

import java.util.Iterator;

public class BattlePassData {

    public static String BATTLE_PASS_UNLOCK_PAYLOAD = "BattlePass";

    private int seasonNumber;
    private String seasonName;

    private String seasonMediaPackName;
    private String seasonNewsTitle;
    private String seasonNewsDescription;

    private long seasonResetDateInMillis;

    private final Array<RewardData> freeRewards = new Array<>();
    private final Array<RewardData> paidRewards = new Array<>();

    /**
     * Kept in milliseconds, while the JSON gives hours.
     */
    private long battlePassLevelCoolDownInMillis;

    private int battlePassLevelDefaultPrice;
    private int battlePassLevelUnto;
    private int battlePassLevelSpecialPrice;
    private int battlePassLevelSkipPrice;
    private int battlePassGoldBankStepPrice;
    private int battlePassGoldBankStepReward;
    private int battlePassGoldBankMaxReward;

    public String getSeasonName() {
        return seasonName;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public String getSeasonMediaPackName() {
        return seasonMediaPackName;
    }

    public String getSeasonNewsTitle() {
        return seasonNewsTitle;
    }

    public String getSeasonNewsDescription() {
        return seasonNewsDescription;
    }

    public long getSeasonResetDateInMillis() {
        return seasonResetDateInMillis;
    }

    public Array<RewardData> getFreeRewards() {
        return freeRewards;
    }

    public Array<RewardData> getPaidRewards() {
        return paidRewards;
    }

    public long getBattlePassLevelCoolDownInMillis() {
        return battlePassLevelCoolDownInMillis;
    }

    public int getBattlePassLevelSkipPrice() {
        return battlePassLevelSkipPrice;
    }

    public int getBattlePassGoldBankStepPrice() {
        return battlePassGoldBankStepPrice;
    }

    public int getBattlePassGoldBankStepReward() {
        return battlePassGoldBankStepReward;
    }

    public int getBattlePassGoldBankMaxReward() {
        return battlePassGoldBankMaxReward;
    }

    public int getBattlePassLevelUnto() {
        return battlePassLevelUnto;
    }

    public void setBattlePassLevelUnto(int battlePassLevelUnto) {
        this.battlePassLevelUnto = battlePassLevelUnto;
    }

    public void setFromJson(JsonValue json) {
        seasonName = json.getString("seasonName", "Season");
        seasonNumber = json.getInt("seasonNumber", 1);

        seasonMediaPackName = json.getString("seasonMediaPackName", "battle-pass-season-one");
        seasonNewsTitle = json.getString("seasonNewsTitle", "Season Title");
        seasonNewsDescription = json.getString("seasonNewsDescription", "Season Info");

        // Without seasonResetDate the method stops here: the season texts are already updated, but
        // rewards, prices and cooldown keep their earlier values (zero or empty on a fresh
        // object).
        final JsonValue seasonResetDate = json.get("seasonResetDate");
        if (seasonResetDate == null) return;

        // The reset time arrives as a string; Long.parseLong throws NumberFormatException if it is
        // not a whole number.
        seasonResetDateInMillis = Long.parseLong(seasonResetDate.asString());

        freeRewards.clear();
        final JsonValue freeRewardsJsons = json.get("battlePassRewards");
        if (freeRewardsJsons != null) {
            for (JsonValue value : freeRewardsJsons) {
                final RewardData rewardData = RewardData.factory(value);
                freeRewards.add(rewardData);
            }
        }
        // sort() uses RewardData's natural ordering. The sorted index then serves as the level
        // number in getBattlePassLevelPrice.
        freeRewards.sort();

        paidRewards.clear();
        final JsonValue paidRewardsJsons = json.get("battlePassRewardsPaid");
        if (paidRewardsJsons != null) {
            for (JsonValue value : paidRewardsJsons) {
                final RewardData rewardData = RewardData.factory(value);
                paidRewards.add(rewardData);
            }
        }
        paidRewards.sort();

        // The hours are converted with 1000L last, e.g. 24 gives 24*60*60 = 86400, then 86,400,000
        // ms.
        battlePassLevelCoolDownInMillis = json.getInt("battlePassLevelCoolDown", 0) * 60 * 60 * 1000L;

        battlePassLevelDefaultPrice = json.getInt("battlePassLevelDefaultPrice", 0);
        battlePassLevelSpecialPrice = json.getInt("battlePassLevelSpecialPrice", 0);
        battlePassLevelSkipPrice = json.getInt("battlePassLevelSkipPrice", 0);
        battlePassGoldBankStepPrice = json.getInt("battlePassGoldBankStepPrice", 0);
        battlePassGoldBankStepReward = json.getInt("battlePassGoldBankStepReward", 0);
        battlePassGoldBankMaxReward = json.getInt("battlePassGoldBankMaxReward", 0);

        battlePassLevelUnto = json.getInt("battlePassLevelUnto", 0);
    }

    /**
     * Level 0 costs nothing. A level at or beyond the free track's size costs the gold bank step
     * price; otherwise the free reward at that index picks the special or default price. With 30
     * free rewards, for example, level 30 costs battlePassGoldBankStepPrice.
     */
    public int getBattlePassLevelPrice (final int levelNumber) {
        if (levelNumber == 0) return 0;
        if (levelNumber >= freeRewards.size) return battlePassGoldBankStepPrice;
        return freeRewards.get(levelNumber).isSpecial() ?
                battlePassLevelSpecialPrice : battlePassLevelDefaultPrice;
    }

    /**
     * Starting at the level after the user's current one, subtracts each level's price from the
     * saved trophies while they cover it. Example: 250 trophies and prices of 100 each; two levels
     * are paid, leaving 50, which is less than 100, so 50 is returned.
     */
    public int getCurrentTrophyProgress() {
        int trophyProgress = BattleCards.API().Game().getUserData().battlePassProgressTrophies;
        int level = BattleCards.API().Game().getUserData().battlePassLevel + 1;
        int price = getBattlePassLevelPrice(level);

        // If the price reaches 0 (level 0 or unset prices) the loop stops there.
        while(price > 0 && trophyProgress - price >= 0) {
            trophyProgress -= price;
            level++;
            price = getBattlePassLevelPrice(level);
        }
        return trophyProgress;
    }

}
