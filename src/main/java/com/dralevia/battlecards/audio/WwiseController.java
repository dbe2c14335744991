/*
 * Wraps the JWise audio engine singleton as the game's audio controller. The constructor starts
 * the engine, loads the sound banks, registers three shared game objects and applies the user's
 * mute settings. After that, events, positions and RTPC values are posted against registered
 * AKGameObject ids. Pooled AKGameObjects let callers reuse objects instead of allocating new ones.
 * Lifecycle calls (pause, resume, update, dispose) are forwarded to the engine, and pause and
 * resume only do so on Android and Desktop.
 */
package com.dralevia.battlecards.audio;

import com.jalrivik.jwise.JWise;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.IObserver;

public class WwiseController implements IWwiseController, IObserver {

    private final ActionAudioManager actionAudioManager;

    /**
     * Static, so every caller reaches the same objects; each construction of a controller assigns
     * them again.
     */
    public static AKGameObject GLOBAL;
    public static AKGameObject BUILDING_LISTENER;
    public static AKGameObject WORLD_LISTENER;

    /**
     * Source of ids for objects registered without a preset id; it only increases, so ids handed
     * out here are not reused while this controller lives.
     */
    long globalRollingID = 0;

    /**
     * Reuses freed AKGameObjects and creates one with the no-argument constructor only when the
     * pool is empty.
     */
    private Pool<AKGameObject> gameObjectPool = new Pool<AKGameObject>() {
        @Override
        protected AKGameObject newObject() {
            return new AKGameObject();
        }
    };


    public WwiseController(String soudbankPath) {
        // Init.bnk is loaded before Main.bnk because the Wwise init bank has to be in place before
        // other banks.
        JWise.Instance().init();

        JWise.Instance().setBasePath(soudbankPath);


        JWise.Instance().loadBank("Init.bnk");

        JWise.Instance().loadBank("Main.bnk");

        EventManager.getInstance().registerObserver(this);

        // Must run before applyUserSettings, because postEvent targets GLOBAL and would fail while
        // GLOBAL is not yet set and registered.
        registerDefaultListeners();

        applyUserSettings();

        System.out.println("WWise controller initialized");

        // Created only after the engine and banks are ready.
        actionAudioManager = new ActionAudioManager();
    }


    private void applyUserSettings() {

        // The settings store "on" flags, so they are negated into mute flags: sound on posts
        // SFX_ON and music off posts MUSIC_OFF.
        setSfxMute(!BattleCards.API().Effects().isSoundOn());
        setMusicMute(!BattleCards.API().Effects().isMusicOn());
    }

    @Override
    public void setSfxMute(boolean isMuted) {
        if (isMuted) {
            postEvent(GLOBAL, WwiseCatalogue.EVENTS.SFX_OFF);
        } else {
            postEvent(GLOBAL, WwiseCatalogue.EVENTS.SFX_ON);
        }
    }

    @Override
    public void setMusicMute(boolean isMuted) {
        if (isMuted) {
            postEvent(GLOBAL, WwiseCatalogue.EVENTS.MUSIC_OFF);
        } else {
            postEvent(GLOBAL, WwiseCatalogue.EVENTS.MUSIC_ON);
        }
    }

    private void registerDefaultListeners() {
        GLOBAL = new AKGameObject("Global ID");
        registerAKGameObject(GLOBAL);

        BUILDING_LISTENER = new AKGameObject("Building Listener");
        registerAKGameObject(BUILDING_LISTENER);

        WORLD_LISTENER = new AKGameObject("World Listener");
        registerAKGameObject(WORLD_LISTENER);

        // The count 2 matches the two ids in the array, so both listeners hear emitters by
        // default.
        JWise.Instance().setDefaultListeners(new long[]{BUILDING_LISTENER.getAkGameObjectID(), WORLD_LISTENER.getAkGameObjectID()}, 2);
    }

    private void unregisterDefaultListeners() {
        unregisterAKGameObject(BUILDING_LISTENER);
        unregisterAKGameObject(GLOBAL);
    }

    @Override
    public void registerAKGameObject(AKGameObject gameObject) {
        // Guards against double registration, which would call the engine twice for one object.
        if (gameObject.isRegistered()) {
            throw new GdxRuntimeException("Trying to register game object twice");
        }

        long sendoutID;
        // A value of -1 marks an object with no preset id; for example, if GLOBAL is the first
        // such object registered, it gets id 0 and the counter moves to 1.
        if (gameObject.getAkGameObjectID() == -1) {
            // no preset id, take the next one from the rolling counter
            sendoutID = globalRollingID++;
        } else {
            sendoutID = gameObject.getAkGameObjectID();
        }

        JWise.Instance().registerGameObject(sendoutID, gameObject.getReferenceName());

        // Records the id on the object, so later calls use the id the engine was given.
        gameObject.registered(sendoutID);
    }

    @Override
    public void unregisterAKGameObject(AKGameObject gameObject) {
        if (!gameObject.isRegistered()) {
            throw new GdxRuntimeException("Trying to un-register game object twice");
        }

        JWise.Instance().unregisterGameObject(gameObject.getAkGameObjectID());

        gameObject.unregistered();
    }

    @Override
    public void setPosition(AKGameObject akGameObject, float x, float y, float z) {
        JWise.Instance().setPosition(akGameObject.getAkGameObjectID(), x, y, z);
    }

    @Override
    public void setRTPCValue(String rtpcName, float value, AKGameObject akGameObject) {
        JWise.Instance().setRTPCValue(rtpcName, value, akGameObject.getAkGameObjectID());

    }

    @Override
    public void postEvent(AKGameObject ak, long eventID) {
        // Posting needs a registered id; unregistered objects throw here instead of reaching the
        // engine.
        if (!ak.isRegistered()) {
            throw new GdxRuntimeException("Trying to post for un-registered game object with id: " + ak.getAkGameObjectID());
        }

        JWise.Instance().postEvent(eventID, ak.getAkGameObjectID());
    }

    @Override
    public void postGlobalEventWithTagName(String mappedResourceName) {

        try {
            // Resolves a catalogue name to an event id and posts it on GLOBAL; the checked
            // ReflectionException is rethrown unchecked, so callers need no try block.
            long eventID = WwiseCatalogueUtils.getInstance().getAudioResourceByName(mappedResourceName);
            postGlobalEvent(eventID);
        } catch (ReflectionException e) {
            throw new GdxRuntimeException("Exception on getting WwiseCatalogueUtils instance", e);
        }
    }

    @Override
    public void postGlobalEvent(long eventID) {
        postEvent(GLOBAL, eventID);

    }

    @Override
    public AKGameObject obtainAKGameObject(String name) {
        // The obtained object is not registered here; it must go through registerAKGameObject
        // before postEvent accepts it.
        return gameObjectPool.obtain().setReferenceName(name);
    }

    @Override
    public void freeAKGameObject(AKGameObject gameObject) {
        // Only returns the object to the pool and does not call unregisterAKGameObject.
        gameObjectPool.free(gameObject);
    }

    @Override
    public void dispose() {
        unregisterDefaultListeners();
        JWise.Instance().dispose();
    }

    @Override
    public void pause() {
        // Other application types skip engine suspension entirely.
        if (Gdx.app.getType() == Application.ApplicationType.Android
                || Gdx.app.getType() == Application.ApplicationType.Desktop) {
            JWise.Instance().suspend();
        }
    }

    @Override
    public void resume() {
        if (Gdx.app.getType() == Application.ApplicationType.Android
                || Gdx.app.getType() == Application.ApplicationType.Desktop) {
            JWise.Instance().wakeupFromSuspend();
        }
    }


    /**
     * Get CPU performanceFrequency of the system running the application. Used to calculate timings.
     *
     * @return CPU performanceFrequency in as long
     */
    @Override
    public long performanceFrequency() {
        // A timing can be found as the difference of two performanceCounter readings divided by
        // this frequency; for example, 3,000,000 ticks at 1,000,000 per second is 3 seconds.
        return JWise.Instance().performanceFrequency();
    }

    /**
     * Get CPU number of ticks in as long
     *
     * @return CPU number of ticks in as long
     */
    @Override
    public long performanceCounter() {
        return JWise.Instance().performanceCounter();
    }


    /**
     * Sleep for the given time.
     *
     * @param ms sleep time.
     */
    @Override
    public void sleepTime(long ms) {
        JWise.Instance().sleepTime(ms);
    }

    /**
     * Update the entire audio engine.
     */
    @Override
    public void update() {
        JWise.Instance().update();
    }
}
