/*
 * A price in gems and coins with an optional currency name; zero in both counts as free.
 */
package com.dralevia.battlecards.data;

import com.badlogic.gdx.utils.JsonValue;

public class Cost {

    public String currency = null;
    public int gems;
    public int coins;


    public Cost () {

    }

    public Cost (JsonValue jsonValue) {
        gems = jsonValue.getInt("gems", 0);
        coins = jsonValue.getInt("coins", 0);

        // currency is only set for a non-empty string, so an empty or missing value leaves it
        // null.
        if(jsonValue.getString("currency", "").length() > 0) {
            currency = jsonValue.getString("currency");
        }
    }

    /**
     * Each factory sets one amount and leaves the other at 0.
     */
    public static Cost GEM(int value) {
        Cost cost = new Cost();
        cost.gems = value;
        return cost;
    }

    public static Cost COIN(int value) {
        Cost cost = new Cost();
        cost.coins = value;
        return cost;
    }

    public static Cost FREE() {
        return new Cost();
    }

    public boolean isFree() {
        return gems == 0 && coins == 0;
    }

    public String getCurrency () {
        // Gems take precedence when both are positive; null when neither is, whatever the currency
        // field holds.
        if(gems > 0) {
            return "gems";
        } else if(coins > 0) {
            return "coins";
        }
        return null;
    }

}
