package com.dralevia.battlecards.platform;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.dralevia.battlecards.AlarmReceiver;
import com.dralevia.battlecards.AndroidLauncher;

import java.util.Calendar;

/**
 * Schedules local notifications with AlarmManager; the text and cancel state are stored in shared
 * preferences under channel-id keys.
 */
public class NotificationHandlerImpl implements INotificationHandler<AndroidLauncher> {

    private Activity activity;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private final String LOG = "ANDROID_NOTIFICATION";

    @Override
    public void registerNotification(NotificationTypes type, int delay, String title, String content) {
        // The text is stored, not put in the intent; the alarm receiver is expected to read these
        // keys and the cancel flag.
        editor = preferences.edit();
        editor.putString(type.getChannelId() + "_title", title);
        editor.putString(type.getChannelId() + "_text", content);
        editor.putBoolean(type.getChannelId() + "_is_canceled", false);
        editor.apply();

        // get the alarm manager
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        // Set the alarm to start at the provided time
        Intent intent = new Intent(activity, AlarmReceiver.class);
        // The extra key is the enum name and its value is the notification id.
        intent.putExtra(type.name(), type.getNotificationId());

        // The type is the request code, so a new call replaces the earlier alarm of the same type.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, type.ordinal(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The delay is in seconds from now, e.g. 3600 fires one hour later.
        calendar.add(Calendar.SECOND, delay);

        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    @Override
    public void cancelNotification(NotificationTypes type) {
        // Cancel only sets the flag; the alarm still fires.
        editor = preferences.edit();
        editor.putBoolean(type.getChannelId() + "_is_canceled", true);
        editor.apply();
    }

    /**
     * Also loads the preferences, so it must run before register or cancel.
     */
    public void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library

        preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            for (NotificationTypes type : NotificationTypes.values()) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(type.getChannelId(), type.getName(), importance);
                channel.setDescription(type.getDescription());

                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this
                NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    @Override
    public void inject(AndroidLauncher application) {
        this.activity = application;
        createNotificationChannel();
    }

    @Override
    public void dispose() {

    }

    @Override
    public void didBecomeActive(Object application) {

    }
}
