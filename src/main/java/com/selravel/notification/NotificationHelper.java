/*
 * Posts a Message2 as a notification. It makes sure the channel exists on API 26 and up, then
 * builds an intent to SplashActivity carrying "from" and a "to" code, and posts it with the
 * message type as the notification id. getInstance keeps one helper bound to the application
 * context, so callers may pass any context.
 */
package com.selravel.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.selravel.main.activity.SplashActivity;
import com.selravel.message.model.Message2;

import kjv.offline.holy.bible.king.james.R;

/**
 * Posts app messages as notifications. The daily verse one (type 1) opens the daily verses
 * through the splash ("from_delay_verse", to 6).
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "verse_remind";
    private static NotificationHelper instance;
    private final Context context;

    private NotificationHelper(Context context) {
        this.context = context;
    }

    public static synchronized NotificationHelper getInstance(Context context) {
        // One per app: a new application (as each Robolectric test makes) gets a new one.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new NotificationHelper(app);
        }
        return instance;
    }

    public void showNotification(Message2 message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating a channel whose id already exists updates its
        // name, so repeating this on each call is harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_verse), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("from", "from_delay_verse");
        // Type 1 maps to screen code 6, and every other type maps to code 1.
        intent.putExtra("to", message.getType() == 1 ? 6 : 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The type is also the request code, so each type keeps its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras of one already made for that type.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, message.getType(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(message.getTitle())
                .setContentText(message.getContent())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // With the type as the id, a new message of the same type replaces the shown notification
        // instead of adding a second one.
        manager.notify(message.getType(), builder.build());
    }
}
