/*
 * Keeps at most one active chore in a lazily created singleton reached only through static
 * methods. startChore replaces any previous chore, registers the new one with EventManager so its
 * handlers receive events, and fires an activation event. When the current chore reports
 * completion, it is unregistered and a completion event follows on a later frame.
 */
package com.dralevia.battlecards.systems.chores;

import com.badlogic.gdx.Gdx;
import com.dralevia.battlecards.events.ChoreActivatedEvent;
import com.dralevia.battlecards.events.ChoreCompleteEvent;
import com.dralevia.battlecards.events.EventManager;

public class ChoreManager {

    private static ChoreManager instance;

    private AChore currentChore;

    private ChoreManager() {

    }

    private static ChoreManager getInstance() {
        if(instance == null) {
            instance = new ChoreManager();
        }
        return instance;
    }

    public static void startChore(AChore chore) {
        // The old chore is unregistered first so it stops reacting to events.
        clearCurrentChore();
        getInstance().currentChore = chore;
        EventManager.getInstance().registerObserver(chore);
        EventManager.quickFire(ChoreActivatedEvent.class);
    }

    public static void clearCurrentChore() {
        ChoreManager instance = ChoreManager.getInstance();
        if(instance.currentChore != null) {
            EventManager.getInstance().unregisterObserver(instance.currentChore);
            instance.currentChore = null;
        }
    }

    public static void reportChoreCompleted(final AChore aChore) {
        ChoreManager instance = ChoreManager.getInstance();
        // This is an identity check: a chore that is no longer current is ignored, so a repeat
        // report fires nothing.
        if(instance.currentChore == aChore) {
            // The chore's own completion hook runs while it is still current and registered.
            aChore.onChoreCompleted();
            ChoreManager.clearCurrentChore();
            // fire the completion event on the next frame
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    ChoreCompleteEvent event = EventManager.getInstance().obtainEvent(ChoreCompleteEvent.class);
                    event.chore = aChore;
                    EventManager.getInstance().fireEvent(event);
                }
            });
        }
    }

    public static void forceCompleteChoreIfCurrent(String choreName) {
        ChoreManager instance = ChoreManager.getInstance();
        AChore currentChore = instance.currentChore;
        if(currentChore != null) {
            // Compares names with equals; a chore of that name that is not current is left alone.
            if(currentChore.getName().equals(choreName)) {
                instance.currentChore.forceComplete();
            }
        }
    }

    public static AChore getCurrentChore() {
        return getInstance().currentChore;
    }
}
