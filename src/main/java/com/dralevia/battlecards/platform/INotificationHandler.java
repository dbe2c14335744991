/*
 * Declares scheduling and canceling of delayed local notifications by type;
 * NotificationHandlerImpl reads the delay as seconds.
 */
package com.dralevia.battlecards.platform;

public interface INotificationHandler<T> extends LauncherInjectable<T> {
    void registerNotification(NotificationTypes type, int delay, String shortText, String longText);
    void cancelNotification(NotificationTypes type);

    /**
     * Cancels before registering because NotificationHandlerImpl's register stores the canceled
     * flag as false, so the reverse order would leave the new notification marked canceled.
     */
    default void updateNotification (NotificationTypes type, int delay, String shortText, String longText){
        cancelNotification(type);
        registerNotification(type, delay, shortText, longText);
    }
    void didBecomeActive(Object application);
}
