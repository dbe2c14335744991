/*
 * Base for payload-driven queue actions: set() stores the JSON that the subclass reads in execute,
 * with a hash and an isLast flag kept alongside.
 */
package com.dralevia.battlecards.actions;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;

public abstract class BulkAction extends Action {

    protected JsonValue data;
    private int hash;

    public boolean isLast = false;

    public void set(JsonValue data) {
        this.data = data;
    }

    @Override
    public void reset() {
        // Only isLast is cleared; data and hash keep their values until overwritten.
        super.reset();
        isLast = false;
    }

    public void setHash(int hash) {
        this.hash = hash;
    }

    public int getHash() {
        return hash;
    }

    public JsonValue getData() {
        return data;
    }

    /**
     * Tells ActionQue this action is complete after delay seconds on the libGDX Timer.
     */
    protected void delayedComplete(float delay) {
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                ActionQue.getInstance().notifyActionComplete(BulkAction.this);
            }
        }, delay);
    }
}
