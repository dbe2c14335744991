// Stand-in for the Talos VFX runtime (legacy 1.x) SpriteBatchParticleRenderer: draws effect instances
// with the batch it was given.
package com.talosvfx.talos.runtime.render;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.talosvfx.talos.runtime.ParticleEffectInstance;

public class SpriteBatchParticleRenderer {
    private Batch batch;

    public void setBatch(Batch batch) {
        this.batch = batch;
    }

    public void render(ParticleEffectInstance instance) {
        instance.draw(batch);
    }
}
