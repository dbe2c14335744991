// Stand-in for the Talos VFX runtime (legacy 1.x) ScopePayload: the dynamic values a game sets on an
// effect instance, by slot. A float is kept as (value, 0).
package com.talosvfx.talos.runtime;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.IntMap;

public class ScopePayload {
    private final IntMap<Vector2> values = new IntMap<>();

    public void setDynamicValue(int slot, Vector2 value) {
        get(slot).set(value);
    }

    public void setDynamicValue(int slot, float value) {
        get(slot).set(value, 0);
    }

    /** The value in the slot, (0, 0) if none was set. */
    public Vector2 getDynamicValue(int slot) {
        return get(slot);
    }

    private Vector2 get(int slot) {
        Vector2 value = values.get(slot);
        if (value == null) {
            value = new Vector2();
            values.put(slot, value);
        }
        return value;
    }
}
