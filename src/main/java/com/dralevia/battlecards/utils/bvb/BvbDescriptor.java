/*
 * Parses a descriptor JSON whose skeleton object lists bound effects. Each entry's Binding is
 * grouped by skin and then by animation name. getBindings hands back the same nested maps the
 * constructor filled, not copies.
 */
package com.dralevia.battlecards.utils.bvb;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

public class BvbDescriptor {
    public String skeletonName;

    public ObjectMap<String, ObjectMap<String, Array<Binding>>> effects = new ObjectMap<>();

    public BvbDescriptor(JsonValue data) {
        JsonValue skeleton = data.get("skeleton");
        skeletonName = skeleton.getString("skeletonName");
        JsonValue boundEffects = skeleton.get("boundEffects");
        for (JsonValue boundEffect : boundEffects) {
            String skin = boundEffect.getString("skin");
            String animation = boundEffect.getString("animation");
            JsonValue bindingData = boundEffect.get("data");

            Binding binding = new Binding(bindingData);

            // Inner maps and lists are created the first time a skin or animation appears. Entries
            // that share both keys append to one Array in file order, so two entries for skin
            // "default" and animation "attack" give a list of two.
            if (!effects.containsKey(skin)) {
                effects.put(skin, new ObjectMap<>());
            }

            if (!effects.get(skin).containsKey(animation)) {
                effects.get(skin).put(animation, new Array<>());
            }
            effects.get(skin).get(animation).add(binding);
        }
    }

    public Array<Binding> getBindings(String skin, String animation) {
        // An unknown skin makes the outer get return null, so the chained get throws. An unknown
        // animation under a known skin returns null.
        return effects.get(skin).get(animation);
    }

    public ObjectMap<String, ObjectMap<String, Array<Binding>>> getBindings() {
        return effects;
    }
}
