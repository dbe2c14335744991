/*
 * Describes one arena read from JSON: a trophy count, index, gem amount, title and the region
 * names for icon, background, empty slot and six props. Every key falls back to a built-in default
 * when absent.
 */
package com.dralevia.battlecards.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

public class ArenaDataPacket {
    private int trophies;
    private int index;
    private int givenGems;
    private String name;
    private String title;
    private String icon;
    private String background;
    private String emptyRegion;

    private final Array<String> props = new Array<>();

    public void setFromJson(JsonValue json) {
        trophies = json.getInt("trophies", 0);
        index = json.getInt("index", 0);
        givenGems = json.getInt("given_gems", 0);
        name = json.getString("name", "duck-yard");
        title = json.getString("title", "Duck Yard");
        icon = json.getString("icon", "arena-img-1");
        emptyRegion = json.getString("empty", "empty-0");
        background = json.getString("background", "bg-battle-arena-1");

        // Props are appended without clearing the list, so each call adds six entries; after one
        // call, indices 0–5 hold prop0 to prop5.
        props.add(json.getString("prop0", "arena-1-prop-0"));
        props.add(json.getString("prop1", "arena-1-prop-1"));
        props.add(json.getString("prop2", "arena-1-prop-2"));
        props.add(json.getString("prop3", "arena-1-prop-3"));
        props.add(json.getString("prop4", "arena-1-prop-4"));
        props.add(json.getString("prop5", "arena-1-prop-5"));
    }

    public int getTrophies() {
        return trophies;
    }

    public int getGivenGems() {
        return givenGems;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getBackground() {
        return background;
    }

    /**
     * Returns the internal array itself, so changes made by callers affect this packet.
     */
    public Array<String> getProps() {
        return props;
    }

    public String getEmptyRegionName() {
        return emptyRegion;
    }

    public int getIndex() {
        return index;
    }
}
