/*
 * Registers a silent, lock-screen-private notification channel for video generation on Oreo and
 * later, and returns its id. On older versions it registers nothing and returns an empty string.
 */
package app.draft;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import app.util.AppInfo;

public class NotificationHelper {

    public static String createServiceChannel(NotificationManager notificationManager) {
        String channelId = "";
        if (AppInfo.sdk.isAtLeastOreo()) {
            String channelName = "Generating Video";
            channelId = "service";
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            // A null sound makes the channel silent.
            channel.setSound(null, null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            notificationManager.createNotificationChannel(channel);
        }
        return channelId;
    }
}
