/*
 * Holds one ability card's definition read from JSON: texts, icon, cost, rarity, optional arena,
 * level and label, and a map of named stats. Each stat is a CardStat holding a list of float
 * values read from an array in the JSON.
 */
package com.dralevia.battlecards.data;

import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Iterator;

public class AbilityCardData {

    public String name;
    public String title;
    public String description;
    public String iconName;
    public int cost;
    public String arena;

    public Rarity rarity;
    /**
     * Stays 0 when the JSON has no level key.
     */
    public int level = 0;

    public static class CardStat {
        public String name;
        public String title;
        public String iconName;
        public boolean isInteger;
        public boolean isReverse;

        public FloatArray values = new FloatArray();

        /**
         * The stat's name is the JSON key of this entry. A type of "int" sets isInteger; anything
         * else or no type means float. values is cleared first, so calling again replaces rather
         * than appends. isReverse is only assigned when "reverse" is present.
         */
        public void setFrom (JsonValue value) {
            name = value.name;
            title = value.getString("title");
            iconName = value.getString("icon");
            isInteger = value.getString("type", "float").equals("int");
            values.clear();
            Iterator<JsonValue> iterator = value.get("values").iterator();
            while (iterator.hasNext()){
                JsonValue value1 = iterator.next();
                values.add(value1.asFloat());
            }
            if (value.has("reverse")) {
                isReverse = value.getBoolean("reverse");
            }
        }
    }


    public ObjectMap<String, CardStat> stats = new ObjectMap<>();

    public String label;

    /**
     * Leaves every field at its default and stats empty.
     */
    public AbilityCardData () {

    }

    public AbilityCardData (JsonValue jsonValue) {
        name = jsonValue.getString("name");
        title = jsonValue.getString("title");
        description = jsonValue.getString("description");
        iconName = jsonValue.getString("icon");
        cost = jsonValue.getInt("cost");

        // arena and label become null when absent. Name, title, description, icon, cost and rarity
        // are read without defaults, so libGDX throws when any is missing.
        arena = jsonValue.getString("arena", null);
        rarity = Rarity.fromString(jsonValue.getString("rarity"));

        if (jsonValue.has("level")) {
            level = jsonValue.getInt("level");
        }

        if (jsonValue.has("label")) {
            label = jsonValue.getString("label", null);
        }

        JsonValue statsJson = jsonValue.get("stats");
        if (statsJson != null) {

            Iterator<JsonValue> iterator = statsJson.iterator();
            while (iterator.hasNext()) {
                JsonValue statValue = iterator.next();
                CardStat cardStat = new CardStat();
                cardStat.setFrom(statValue);
                // Stats are keyed by their JSON names; a repeated name replaces the earlier stat.
                stats.put(cardStat.name, cardStat);

            }

        }


    }

}
