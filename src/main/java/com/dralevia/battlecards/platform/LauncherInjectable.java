/*
 * Lifecycle contract for platform services: inject receives the launcher, dispose releases it.
 */
package com.dralevia.battlecards.platform;

public interface LauncherInjectable<T> {
    void inject(T application);
    void dispose();
}
