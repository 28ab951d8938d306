/*
 * Posts the app's local notifications. A push payload carries its title under NOTIF_TITLE and its
 * text under NOTIFY_MSG; tapping the notification opens the app's launch activity.
 */
package org.obsatix.notifies;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obsatix.notifylib.R;

import org.json.JSONObject;

public class LocalNotificationManager {
    private static final String NOTIFY_TITLE = "NOTIF_TITLE";
    public static final String NOTIFY_MSG = "NOTIF_MSG";
    private static final String CHANNEL_ID = "push";
    /**
     * Each post takes a new id, so notifications with the same tag stack instead of replacing each
     * other; the counter restarts at 1 in each new process.
     */
    private static int s_nextId = 1;

    public static void handlePush(Context context, String tag, JSONObject payload) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Notification channels are required from API 26; creating one that already exists only
        // updates its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // optString returns an empty string for a missing key, so a payload without a title still
        // posts, with an empty title.
        builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(payload.optString(NOTIFY_TITLE))
                .setContentText(payload.optString(NOTIFY_MSG))
                .setAutoCancel(true);
        // Null when the app declares no launcher activity; the notification is then posted without
        // a tap action.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // FLAG_IMMUTABLE is required for apps that target API 31 or later.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(tag, s_nextId++, builder.build());
    }
}
