/*
 * Declares a launcher-injected service that copies a given text.
 */
package com.dralevia.battlecards.platform;

public interface IClipboard<T> extends LauncherInjectable<T> {
    void copy(String text);
}
