// Stand-in for the Talos VFX runtime (legacy 1.x) ParticleEffectDescriptor. An effect here is one
// shape, read from a JSON effect file (particle/<name>.p); every field is optional:
//   {"duration": 1.0,        seconds one run lasts
//    "loop": false,          a looping effect runs again until allowCompletion()
//    "region": "name",       region in the atlas the loader passes; absent or not found: white square
//    "color": "ffffffff",    tint, rrggbb or rrggbbaa
//    "size": 32,             width and height in world units, centred on the position
//    "move": [0, 1]}         travel over each run from the scope value in the first slot to the one
//                            in the second, both added to the position
// "{}" is a valid effect: a white 32x32 square shown for one second.
package com.talosvfx.talos.runtime;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class ParticleEffectDescriptor {
    final float duration;
    final boolean loop;
    final TextureRegion region;
    final Color color;
    final float size;
    final int[] move;

    public ParticleEffectDescriptor(FileHandle file, TextureAtlas atlas) {
        JsonValue json = new JsonReader().parse(file);
        duration = json.getFloat("duration", 1f);
        loop = json.getBoolean("loop", false);
        region = json.has("region") ? atlas.findRegion(json.getString("region")) : null;
        color = Color.valueOf(json.getString("color", "ffffffff"));
        size = json.getFloat("size", 32f);
        move = json.has("move") ? json.get("move").asIntArray() : null;
    }

    public ParticleEffectInstance createEffectInstance() {
        return new ParticleEffectInstance(this);
    }
}
