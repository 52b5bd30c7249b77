/*
 * Builds a foreground-service notification from a custom RemoteViews layout with four buttons and
 * attaches it to a Service. Each start builds the notification afresh, creating the low-importance
 * channel on API 26 and up. bindButton sets each button's label and its click intent to
 * SplashActivity, and stopForegroundNotification removes the notification again. The single
 * instance holds no state, so getInstance only shares one object.
 */
package com.selravel.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.selravel.AppApplication;
import com.selravel.main.activity.SplashActivity;

import kjv.offline.holy.bible.king.james.R;

/**
 * The ongoing toolbar notification that keeps LocalService in the foreground. Its buttons open
 * the splash with "from_toolsbar" and the "to" code of the screen (1 home, 8 read, 13 audio,
 * 10 quiz).
 */
public class ToolsBarNotifier {
    /**
     * A fixed id means a repeated startForeground updates the same notification instead of adding
     * another one.
     */
    private static final int NOTIFICATION_ID = 1001;
    private static final String CHANNEL_ID = "tools_bar";
    private static ToolsBarNotifier instance;

    public static synchronized ToolsBarNotifier getInstance() {
        if (instance == null) {
            instance = new ToolsBarNotifier();
        }
        return instance;
    }

    /** The toolbar is shown only while the app may post notifications. */
    public static boolean isSupported() {
        return NotificationManagerCompat.from(AppApplication.getInstance()).areNotificationsEnabled();
    }

    public void startForegroundNotification(Service service) {
        service.startForeground(NOTIFICATION_ID, build(service));
    }

    public void stopForegroundNotification(Service service) {
        // Passing true also removes the notification from the shade, not just the foreground
        // status.
        service.stopForeground(true);
    }

    private Notification build(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_tools), NotificationManager.IMPORTANCE_LOW));
        }
        // Texts are set here, from the service's own resources, so a language change shows.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_tools_bar);
        // Each screen code is also the PendingIntent request code in bindButton, so the four codes
        // must stay distinct.
        bindButton(context, views, R.id.tools_home, R.string.tools_home, 1);
        bindButton(context, views, R.id.tools_read, R.string.tools_read, 8);
        bindButton(context, views, R.id.tools_audio, R.string.tools_audio, 13);
        bindButton(context, views, R.id.tools_quiz, R.string.tools_quiz, 10);
        // setOngoing keeps the user from swiping the notification away while the service runs.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContent(views)
                .setOngoing(true)
                .build();
    }

    private void bindButton(Context context, RemoteViews views, int viewId, int textId, int to) {
        views.setTextViewText(viewId, context.getString(textId));
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("from", "from_toolsbar");
        intent.putExtra("to", to);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Distinct request codes keep the buttons' PendingIntents apart. With equal codes,
        // FLAG_UPDATE_CURRENT would overwrite one button's "to" extra with another's.
        views.setOnClickPendingIntent(viewId, PendingIntent.getActivity(context, to, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }
}
