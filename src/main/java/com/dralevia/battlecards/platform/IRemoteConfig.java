/*
 * Declares access to remote configuration: the defaults map, whether a fetch has completed, typed
 * lookups by name, and every value as a string.
 */
package com.dralevia.battlecards.platform;

import java.util.Map;

public interface IRemoteConfig<T> extends LauncherInjectable<T> {
    Map<String,Object> getDefaults();
    boolean hasFetched();
    long getIntUnsafe(String name);
    boolean getBooleanUnsafe(String name);
    double getDoubleUnsafe(String name);
    String getStringUnsafe(String name);
    Map<String, String> getAllConfigValues();
}
