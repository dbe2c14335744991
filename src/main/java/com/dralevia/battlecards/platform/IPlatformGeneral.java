/*
 * Declares device and platform queries plus UI actions such as the rate popup and update dialog;
 * PlatformGeneralImpl answers them on Android.
 */
package com.dralevia.battlecards.platform;

public interface IPlatformGeneral<T> extends LauncherInjectable<T> {

    String getDeviceName();
    boolean hasNotch();
    int getNotchSize();
    String getPlatformName();
    void showRatePopup();
    String getNotificationId();
    void showVersionUpdateDialog();
    Platform getPlatform();
    String getCountry();
    String getMainBundlePath();
    String getOSVersion();
}
