/*
 * Host hook the platform layer uses to keep the screen awake.
 */
package com.dralevia.battlecards.platform;

public interface Service {
    public void keepScreenOn(boolean isOn);
}
