/*
 * Describes a buff from JSON; only name is required. Icon and description default to empty
 * strings, the three effect names to null, and passive to false.
 */
package com.dralevia.battlecards.data;

import com.badlogic.gdx.utils.JsonValue;

public class BuffData {

    public String name;
    public String iconName;
    public String durationEffect;
    public String startEffect;
    public String fadeOutEffect;
    public boolean passive = false;
    public String description;

    public BuffData (JsonValue jsonValue) {
        name = jsonValue.getString("name");
        iconName = jsonValue.getString("icon", "");
        startEffect = jsonValue.getString("startEffect", null);
        durationEffect = jsonValue.getString("durationEffect", null);
        passive = jsonValue.getBoolean("passive", false);
        description = jsonValue.getString("description", "");
        fadeOutEffect = jsonValue.getString("fadeOutEffect", null);
    }

}
