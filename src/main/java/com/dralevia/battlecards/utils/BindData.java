/*
 * Pooled record binding an actor to a numbered slot, with a position or size binding type and a
 * scale multiplier. The set methods fill it after it is obtained from a pool. reset restores the
 * defaults when it is returned to the pool.
 */
package com.dralevia.battlecards.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pool;

public class BindData implements Pool.Poolable {
    int slotId = 0;
    Actor actorRef;

    public float multiplier = 1;

    BindType type;

    public static enum BindType {
        POSITION,
        SIZE
    }

    /**
     * A multiplier of 1 leaves the bound value unscaled.
     */
    public void set(BindType type, Actor actor, int slotId) {
        set(type, actor, 1f, slotId);
    }

    public void set(BindType type, Actor actor, float multiplier, int slotId) {
        this.type = type;
        this.actorRef = actor;
        this.slotId = slotId;
        this.multiplier = multiplier;
    }

    @Override
    public void reset() {
        // Dropping the actor reference keeps a pooled instance from holding a removed actor in
        // memory.
        actorRef = null;
        type = null;
        slotId = 0;
        multiplier = 1;
    }
}
