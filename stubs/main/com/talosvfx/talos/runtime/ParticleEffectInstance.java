// Stand-in for the Talos VFX runtime (legacy 1.x) ParticleEffectInstance: one running effect of a
// ParticleEffectDescriptor (see there for what it draws). It starts running when made. update
// advances its time; after the duration it is complete, unless it loops, in which case it runs again
// until allowCompletion() lets it end after the current run.
package com.talosvfx.talos.runtime;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.talosvfx.talos.runtime.render.SpriteBatchParticleRenderer;

public class ParticleEffectInstance {
    private static TextureRegion white;
    private final ParticleEffectDescriptor descriptor;
    private final ScopePayload scope = new ScopePayload();
    private final Vector2 position = new Vector2();
    private final Color tmpColor = new Color();
    private float time;
    private boolean complete;
    private boolean completionAllowed;
    public float alpha = 1;

    ParticleEffectInstance(ParticleEffectDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public void setPosition(float x, float y) {
        position.set(x, y);
    }

    public ScopePayload getScope() {
        return scope;
    }

    public void update(float delta) {
        if (complete) return;
        time += delta;
        if (time >= descriptor.duration) {
            if (descriptor.loop && !completionAllowed) {
                time %= descriptor.duration;
            } else {
                complete = true;
            }
        }
    }

    public void restart() {
        time = 0;
        complete = false;
        completionAllowed = false;
    }

    public void allowCompletion() {
        completionAllowed = true;
    }

    /** Takes back allowCompletion: a looping effect that has not ended yet goes on looping. */
    public void resume() {
        completionAllowed = false;
    }

    public void render(SpriteBatchParticleRenderer renderer) {
        renderer.render(this);
    }

    /** Draws the effect's shape with the batch; the renderer calls this. */
    public void draw(Batch batch) {
        if (complete) return;
        TextureRegion region = descriptor.region;
        if (region == null) {
            if (white == null) {
                Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
                pixmap.setColor(Color.WHITE);
                pixmap.fill();
                white = new TextureRegion(new Texture(pixmap));
                pixmap.dispose();
            }
            region = white;
        }
        float x = position.x, y = position.y;
        if (descriptor.move != null) {
            Vector2 from = scope.getDynamicValue(descriptor.move[0]), to = scope.getDynamicValue(descriptor.move[1]);
            float progress = Math.min(time / descriptor.duration, 1f);
            x += from.x + (to.x - from.x) * progress;
            y += from.y + (to.y - from.y) * progress;
        }
        tmpColor.set(batch.getColor());
        batch.setColor(descriptor.color.r, descriptor.color.g, descriptor.color.b, descriptor.color.a * alpha);
        batch.draw(region, x - descriptor.size / 2, y - descriptor.size / 2, descriptor.size, descriptor.size);
        batch.setColor(tmpColor);
    }
}
