package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Array;
import com.dralevia.battlecards.utils.SpineActor;
import com.dralevia.battlecards.utils.bvb.BoundEffect;
import com.talosvfx.talos.runtime.ParticleEffectInstance;
import com.talosvfx.talos.runtime.render.SpriteBatchParticleRenderer;

/**
 * The game's skeleton renderer: it draws nested bound effects inside the skeleton, each right
 * after the first slot in draw order whose bone the effect is bound to. The skeleton is drawn in
 * runs of slots between those effects by narrowing its draw order for each run.
 */
public class BCSkeletonRenderer extends SkeletonRenderer {
    private final Array<Slot> drawOrder = new Array<>();
    private final Array<BoundEffect> drawn = new Array<>();

    public void draw(SpineActor actor, SpriteBatchParticleRenderer particleRenderer, Batch batch, Skeleton skeleton) {
        Array<Slot> skeletonOrder = skeleton.drawOrder;
        drawOrder.clear();
        drawOrder.addAll(skeletonOrder);
        drawn.clear();
        particleRenderer.setBatch(batch);

        int start = 0;
        for (int i = 0; i < drawOrder.size; i++) {
            BoundEffect effect = actor.findEffect(skeleton, drawOrder.get(i));
            if (effect == null || !effect.isNested() || drawn.contains(effect, true)) continue;
            drawn.add(effect);
            drawSlots(batch, skeleton, start, i + 1);
            start = i + 1;
            for (ParticleEffectInstance particleEffect : effect.getParticleEffects()) {
                particleRenderer.render(particleEffect);
            }
        }
        drawSlots(batch, skeleton, start, drawOrder.size);
        skeletonOrder.clear();
        skeletonOrder.addAll(drawOrder);
    }

    private void drawSlots(Batch batch, Skeleton skeleton, int from, int to) {
        if (from == to) return;
        skeleton.drawOrder.clear();
        skeleton.drawOrder.addAll(drawOrder, from, to - from);
        draw(batch, skeleton);
    }
}
