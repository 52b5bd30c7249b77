package com.selravel.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import kjv.offline.holy.bible.king.james.R;

/**
 * Store page, feedback mail and share text for this app, through plain intents.
 */
public class MarketUtils {

    /**
     * Opens this app's page in the store app. Throws ActivityNotFoundException when no store app
     * is installed, so callers can fall back.
     */
    public static void goToMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new ActivityNotFoundException("No store app to open " + intent.getData());
        }
        context.startActivity(intent);
    }

    /** Lets the user write a feedback mail about the app in a mail app of their choice. */
    public static void sendFeedback(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " Feedback");
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.more_feedback));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /** Shares the app's store link as plain text. */
    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name)
                + " https://play.google.com/store/apps/details?id=" + context.getPackageName());
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.more_share));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
