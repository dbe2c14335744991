/*
 * Builds one effect binding from a JSON object. It copies the effect name, three flags, the
 * attachment points and two event names into public fields that callers read directly.
 */
package com.dralevia.battlecards.utils.bvb;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

public class Binding {
    public boolean isStandalone;
    public boolean isBehind;
    public boolean isNested;
    public String effectName;
    public AttachmentPoint positionAttachment;
    public Array<AttachmentPoint> valueAttachments = new Array<>();
    public String startEvent;
    public String completeEvent;

    public Binding(JsonValue data) {
        effectName = data.getString("effectName");
        // Flags missing from the JSON default to false. effectName and both event names are read
        // without a default, so each key must be present.
        isStandalone = data.getBoolean("isStandalone", false);
        isBehind = data.getBoolean("isBehind", false);
        isNested = data.getBoolean("isNested", false);
        JsonValue positionAttachmentData = data.get("positionAttachment");
        JsonValue valueAttachmentsData = data.get("valueAttachments");
        positionAttachment = new AttachmentPoint(positionAttachmentData);
        // Each array entry becomes one AttachmentPoint, kept in source order. The valueAttachments
        // key must exist, because iterating a null value fails.
        for (JsonValue entry : valueAttachmentsData) {
            valueAttachments.add(new AttachmentPoint(entry));
        }
        startEvent = data.getString("startEvent");
        completeEvent = data.getString("completeEvent");
    }
}
