/*
 * Describes a chest type from JSON: name, title, unlock time, rarity, icon and a skin that
 * defaults to the name. Optional contents add a gold range and card counts. Counts per rarity go
 * into rarityMap and totalCards; each "specific" entry adds one card to totalCards only.
 */
package com.dralevia.battlecards.data;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectIntMap;

import java.util.Iterator;

public class ChestData {

    public String name;
    public String title;
    public int unlockTime;

    public Rarity rarity;
    public String icon;

    public String skin;

    public int minGold;
    public int maxGold;

    public int totalCards = 0;

    public ObjectIntMap<Rarity> rarityMap = new ObjectIntMap<>();

    public ChestData (JsonValue jsonValue) {
        name = jsonValue.getString("name");
        title = jsonValue.getString("title");
        unlockTime = jsonValue.getInt("unlockTime");
        String rarity = jsonValue.getString("rarity");
        icon = jsonValue.getString("icon");
        skin = jsonValue.getString("skin", name);

        // Without contents, minGold, maxGold and totalCards stay 0 and rarityMap stays empty.
        if (jsonValue.hasChild("contents")) {
            JsonValue contentsJson = jsonValue.get("contents");
            if (contentsJson.hasChild("coin")) {
                JsonValue goldValues = contentsJson.get("coin");
                minGold = goldValues.getInt("min");
                maxGold = goldValues.getInt("max");
            }

            if (contentsJson.hasChild("cards")) {
                JsonValue noofCards = contentsJson.get("cards");
                Iterator<JsonValue> iterator = noofCards.iterator();

                while (iterator.hasNext()) {
                    JsonValue value = iterator.next();
                    totalCards += value.asInt();
                    Rarity rarity2 = Rarity.fromString(value.name);
                    // Adds to any earlier count for the same rarity. For example, entries common 3
                    // and rare 1 give totalCards 4 and the map {common: 3, rare: 1}.
                    rarityMap.put(rarity2, rarityMap.get(rarity2,0) + value.asInt());
                }
            }

            if (contentsJson.hasChild("specific")) {
                JsonValue specificJson = contentsJson.get("specific");

                Iterator<JsonValue> iterator = specificJson.iterator();
                while (iterator.hasNext()) {
                    JsonValue value = iterator.next();

                    // Only the number of specific entries counts; their contents are not read
                    // here.
                    totalCards++;

                }
            }
        }

        this.rarity = Rarity.fromString(rarity);
    }

}
