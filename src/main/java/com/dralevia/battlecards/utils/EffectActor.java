/*
 * Wraps a Talos particle effect instance as a poolable scene2d actor. Each act call copies the
 * actor's alpha and position into the instance, writes values from bound actors into numbered
 * scope slots, and then advances the simulation. draw hands the batch to the shared renderer.
 * Bindings are added with bind and dropped by cleanBindings or reset.
 */
package com.dralevia.battlecards.utils;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.talosvfx.talos.runtime.ParticleEffectInstance;
import com.talosvfx.talos.runtime.ScopePayload;
import com.talosvfx.talos.runtime.render.SpriteBatchParticleRenderer;

public class EffectActor extends Actor implements Pool.Poolable {

    private final ParticleEffectInstance particleEffectInstance;
    private final SpriteBatchParticleRenderer renderer;
    private final String effectName;
    private Array<BindData> bindings = new Array<>();
    private Vector2 tmpVec1 = new Vector2();
    private Vector2 tmpVec2 = new Vector2();

    public EffectActor (String name, ParticleEffectInstance particleEffectInstance, SpriteBatchParticleRenderer renderer) {
        System.out.println("initializing effect: " + name);
        this.effectName = name;
        this.particleEffectInstance = particleEffectInstance;
        this.renderer = renderer;
    }

    public ParticleEffectInstance instance () {
        return particleEffectInstance;
    }

    @Override
    public void act (float delta) {
        // The instance takes its alpha and position from the actor on every frame, so fading or
        // moving the actor drives the effect.
        particleEffectInstance.alpha = getColor().a;
        particleEffectInstance.setPosition(getX(), getY());

        // update scope variables
        for(BindData bindData: bindings) {
            // POSITION writes the bound actor's center in stage coordinates into the slot.
            if(bindData.type == BindData.BindType.POSITION) {
                tmpVec1.set(bindData.actorRef.getWidth()/2.0f, bindData.actorRef.getHeight()/2.0f);
                bindData.actorRef.localToStageCoordinates(tmpVec1);
                particleEffectInstance.getScope().setDynamicValue(bindData.slotId, tmpVec1);
            } else if(bindData.type == BindData.BindType.SIZE){
                // SIZE converts both local corners to stage space, so scaling is included.
                // Example: an 80x40 actor at scale 1 with multiplier 2 gives max(80,40)*2 = 160.
                float size = 0;
                tmpVec1.set(0, 0);
                bindData.actorRef.localToStageCoordinates(tmpVec1);
                tmpVec2.set(bindData.actorRef.getWidth(), bindData.actorRef.getHeight());
                bindData.actorRef.localToStageCoordinates(tmpVec2);

                // sub changes tmpVec2 in place and returns it, so the assignment keeps the same
                // vector.
                tmpVec2 = tmpVec2.sub(tmpVec1);

                size = Math.max(tmpVec2.x, tmpVec2.y) * bindData.multiplier;
                particleEffectInstance.getScope().setDynamicValue(bindData.slotId, size);
            }
        }

        particleEffectInstance.update(delta);
        super.act(delta);
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
        renderer.setBatch(batch);
        particleEffectInstance.render(renderer);
    }

    public void setScopedTarget(Actor target) {
        // Writes the offset from this actor's position to the target's center into slots 0 and 1.
        // Both use getX/getY without stage conversion, so the offset is in the parents'
        // coordinates. Example: a 50x50 target at (100,200) with the effect at (25,25) gives
        // (100,200).
        float x = (target.getX() + target.getWidth()/2 -  getX());
        float y = (target.getY() + target.getHeight()/2 - getY());
        particleEffectInstance.getScope().setDynamicValue(0, x);
        particleEffectInstance.getScope().setDynamicValue(1, y);
    }

    @Override
    public String getName() {
        return effectName;
    }

    @Override
    public void reset () {
        // Restores full alpha, no bindings and the origin so a pooled actor starts clean.
        getColor().a = 1;
        bindings.clear();
        setPosition(0, 0);
    }

    public void bind (BindData.BindType type, Actor actorRef, int slotId) {
        bind(type, actorRef, 1f, slotId);
    }

    public void bind (BindData.BindType type, Actor actorRef, float multiplier, int slotId) {
        // Binding objects come from the shared libGDX pool, and the default multiplier is 1.
        BindData bindData = Pools.obtain(BindData.class);
        bindData.set(type, actorRef, multiplier, slotId);
        bindings.add(bindData);
    }

    public void cleanBindings () {
        bindings.clear();
    }

    public ScopePayload getScope() {
        return particleEffectInstance.getScope();
    }

    public void preheat() {
        // Runs 100 steps of 0.1 s, so the effect starts already 10 simulated seconds in.
        for(int i = 0; i < 100; i++) {
            act(0.1f);
        }
    }

    public ParticleEffectInstance getInstance() {
        return particleEffectInstance;
    }
}
