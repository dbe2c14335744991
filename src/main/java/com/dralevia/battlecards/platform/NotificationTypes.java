/*
 * Lists the notification kinds; each carries a channel display name, a description, a channel ID
 * and a notification ID.
 */
package com.dralevia.battlecards.platform;

public enum NotificationTypes {

    /**
     * NotificationHandlerImpl prefixes its preference keys with the channel ID and uses the
     * ordinal as alarm request code, so reordering constants changes request codes.
     */
    CHEST_NOTIFICATION("Chest Notifications", "Notify me about available chests", "chest_notification", 1);

    private final String name;
    private final String description;
    private final String channelId;
    private final int notificationId;

    NotificationTypes(String name, String description, String channelId, int notificationId) {
        this.name = name;
        this.description = description;
        this.channelId = channelId;
        this.notificationId = notificationId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getNotificationId() {
        return notificationId;
    }
}
