/*
 * Declares analytics and error hooks: custom events with parameters, recording a non-fatal
 * throwable, and setting the user ID.
 */
package com.dralevia.battlecards.platform;

import com.badlogic.gdx.utils.ObjectMap;

public interface IFirebase<T> extends LauncherInjectable<T> {
    void sendEvent(String input, ObjectMap<String, Object> customParams);
    void recordNonFatal(Throwable throwable);
    void setUserID(String userId);
}
