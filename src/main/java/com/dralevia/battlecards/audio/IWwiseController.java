/*
 * Contract for the audio back end: a per-frame update, registration and pooling of AKGameObject
 * handles, posting events globally or on an object, positions, RTPC values, mute switches, pause
 * and resume, and timing helpers. AKGameObject.updatePosition calls setPosition through it, and
 * the action audio code posts events by their catalogue IDs.
 */
package com.dralevia.battlecards.audio;

import com.badlogic.gdx.utils.Disposable;

public interface IWwiseController extends Disposable {

    public void update();

    public void registerAKGameObject(AKGameObject gameObject);
    public void unregisterAKGameObject(AKGameObject gameObject);

    public AKGameObject obtainAKGameObject(String referenceName);
    public void freeAKGameObject(AKGameObject gameObject);

    public void setMusicMute(boolean muted);

    public void setSfxMute(boolean muted);

    void postEvent(AKGameObject gameObject, long eventID);

    void postGlobalEvent(long eventID);

    public void setPosition(AKGameObject gameObject, float x, float y, float z);

    public void postGlobalEventWithTagName(String tag);

    public void dispose();

    void setRTPCValue(String rtpcName, float value, AKGameObject listener);

    public void resume() ;

    public void pause();

    public long performanceCounter();

    public long performanceFrequency();

    void sleepTime(long millis);

}
