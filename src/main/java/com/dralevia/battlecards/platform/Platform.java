/*
 * Lists the runtime platforms; PlatformGeneralImpl always reports ANDROID.
 */
package com.dralevia.battlecards.platform;

public enum Platform {
    IOS, ANDROID, DESKTOP
}
