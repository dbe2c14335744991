/*
 * Handle for a sound-emitting object in the audio engine: it holds a reference name and the ID
 * given on registration, and it can be pooled. registered() and unregistered() track registration,
 * and both reset paths throw while the object is still registered, so it must be unregistered
 * before it is freed.
 */
package com.dralevia.battlecards.audio;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.battlecards.BattleCards;

public class AKGameObject implements Pool.Poolable {

    boolean registered;

    /**
     * -1 until registered() stores an ID; unregistered() leaves the last ID in place.
     */
    long akGameObjectID = -1;
    private String referenceName;

    public long getAkGameObjectID() {
        return akGameObjectID;
    }

    public AKGameObject() {

    }

    public AKGameObject(String referenceName) {
        this.referenceName = referenceName;
    }

    public boolean isRegistered() {
        return registered;
    }

    public String getReferenceName() {
        return referenceName;
    }

    public AKGameObject setReferenceName(String name) {
        this.referenceName = name;
        return this;
    }

    public void registered(long objectID) {
        this.akGameObjectID = objectID;
        registered = true;
    }

    public void unregistered() {
        registered = false;
    }

    public void updatePosition(float x, float y, float z) {
        BattleCards.API().Audio().setPosition(this, x, y, z);
    }

    @Override
    public void reset() {
        if(registered) throw new GdxRuntimeException("Freeing before unregister");
        this.referenceName = null;
    }

    public void resetNotToPool() {
        if (registered) throw new GdxRuntimeException("Freeing before unregister");
    }
}
