/*
 * One owned card entry: a card name with a count and a level. It can be set from JSON, from
 * another instance or from raw values, and equals compares all three fields.
 */
package com.dralevia.battlecards.data;

import com.badlogic.gdx.utils.JsonValue;

public class AbilityCardInstanceData {

    public String name;
    public int count;
    public int level;

    public AbilityCardInstanceData () {
        //json
    }

    /**
     * count, name and level are all required keys here; a missing one makes libGDX throw.
     */
    public AbilityCardInstanceData (JsonValue jsonValue) {
        count = jsonValue.getInt("count");
        name = jsonValue.getString("name");
        level = jsonValue.getInt("level");
    }

    public AbilityCardInstanceData (String name, int count, int level) {
        this.name = name;
        this.count = count;
        this.level = level;
    }

    public AbilityCardInstanceData (AbilityCardInstanceData other) {
        this.name = other.name;
        this.count = other.count;
        this.level = other.level;
    }

    public void set (AbilityCardInstanceData other) {
        this.name = other.name;
        this.count = other.count;
        this.level = other.level;
    }

    public void set (JsonValue jsonValue) {
        count = jsonValue.getInt("count");
        name = jsonValue.getString("name");
        level = jsonValue.getInt("level");
    }

    public void set (String name, int count, int level) {
        this.name = name;
        this.count = count;
        this.level = level;
    }

    /**
     * A different type fails the cast, and a null argument or null name fails in name.equals. The
     * catch turns all of these into false rather than an exception.
     */
    public boolean equals (Object obj) {

        try {

            AbilityCardInstanceData instanceData = (AbilityCardInstanceData) obj;

            boolean sameName = false;
            boolean sameCount = false;
            boolean sameLevel = false;

            sameName = name.equals(instanceData.name);
            sameCount = count == instanceData.count;
            sameLevel = level == instanceData.level;

            return sameName && sameCount && sameLevel;

        } catch (Exception e) {
            return false;
        }

    }

}
