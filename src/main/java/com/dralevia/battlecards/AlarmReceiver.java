package com.dralevia.battlecards;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dralevia.battlecards.platform.NotificationTypes;

/**
 * Shows the local notification that NotificationHandlerImpl scheduled: the intent extra names its
 * type, and the title, text and cancel flag are read from the default shared preferences under the
 * type's channel id. Tapping it opens the game with the same extras.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Every type whose extra is present and whose channel is not marked canceled gets its own
		// notification, so one intent can post several.
		for (NotificationTypes type : NotificationTypes.values()) {
			String channelId = type.getChannelId();
			if (!intent.hasExtra(type.name()) || preferences.getBoolean(channelId + "_is_canceled", false)) continue;

			Intent launchIntent = new Intent(context, AndroidLauncher.class).putExtras(intent);
			// The notification id is also the request code, so each type keeps its own launch
			// intent; FLAG_UPDATE_CURRENT gives that intent the latest extras.
			PendingIntent contentIntent = PendingIntent.getActivity(context, type.getNotificationId(), launchIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// A title or text that was never stored shows as an empty string.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(preferences.getString(channelId + "_title", ""))
					.setContentText(preferences.getString(channelId + "_text", ""))
					.setContentIntent(contentIntent)
					.setAutoCancel(true);
			NotificationManagerCompat.from(context).notify(type.getNotificationId(), builder.build());
		}
	}
}
