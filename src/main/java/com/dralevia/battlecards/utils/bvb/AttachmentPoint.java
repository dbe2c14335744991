package com.dralevia.battlecards.utils.bvb;

import com.badlogic.gdx.utils.JsonValue;

/**
 * Where a bound effect takes a value from, read from JSON. With "boneName" the value is the world
 * position of the point "offset" ({"x", "y"}, default 0, 0) in that bone's space; without it the
 * value is the number "value". "slotId" is the effect's scope slot the value goes to (-1 when it
 * is the effect's position).
 */
public class AttachmentPoint {
    final int slotId;
    final String boneName;
    final float offsetX, offsetY;
    final float value;

    public AttachmentPoint(JsonValue data) {
        slotId = data.getInt("slotId", -1);
        boneName = data.getString("boneName", null);
        JsonValue offset = data.get("offset");
        offsetX = offset == null ? 0 : offset.getFloat("x", 0);
        offsetY = offset == null ? 0 : offset.getFloat("y", 0);
        value = data.getFloat("value", 0);
    }

    public String getBoneName() {
        return boneName;
    }
}
