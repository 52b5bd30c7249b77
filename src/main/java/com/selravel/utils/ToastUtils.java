/*
 * Shows one custom-styled toast at a time, from any thread. The public show methods resolve the
 * text and pick a duration. showToast then posts to the main looper, where it cancels the previous
 * toast held in the static field and inflates layout_toast. It applies the text colour, position
 * and background settings kept in static fields, then shows the result. A new message replaces the
 * one on screen instead of queueing behind it.
 */
package com.selravel.utils;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.TextViewCompat;

import com.selravel.AppApplication;
import com.selravel.utils.display.DisplayUtils;

import kjv.offline.holy.bible.king.james.R;

public class ToastUtils {
    //<editor-fold desc="私有变量">
    /**
     * toast
     */
    private static Toast toast;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static int fallbackColor = -1;
    private static int gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
    private static int xOffset = 0;
    /**
     * 64 dp above the bottom edge, rounded to pixels: at density 2.0 this is (int) 128.5 = 128.
     */
    private static int yOffset = (int) (64 * DisplayUtils.density + 0.5);
    /**
     * applyBackground treats this value as no tint and leaves the layout's own background
     * untouched.
     */
    private static int tintColor = -16777217;
    /**
     * -1 means no background resource. Any other value takes priority over tintColor.
     */
    private static int backgroundResId = -1;
    private static int textColor = -16777217;
    private static boolean enabled = false;
    //</editor-fold>

    //<editor-fold desc="公共方法">


    /**
     * 隐藏toast
     */
    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            // Cleared so that a second call, or the next showToast, does not cancel a toast that
            // is already cancelled.
            toast = null;
        }
    }


    /**
     * 通过 StringRes 显示 Toast（长时间）
     */
    public static void showStringRes(final int stringRes) {
        showStringResWithDuration(stringRes, Toast.LENGTH_LONG);
    }

    /**
     * 通过 StringRes 设定显示时长、显示Toast
     *
     * @param duration  0：LENGTH_SHORT 1：LENGTH_LONG
     */
    private static void showStringResWithDuration(final int stringRes, int duration) {
        // Resolved through the application instance, so no caller context is needed. An unknown id
        // throws on the calling thread before anything is posted.
        showToast(AppApplication.getInstance().getResources().getText(stringRes).toString(), duration);
    }


    /**
     * 显示判断文本 默认显示短时间
     */
    public static void showText(CharSequence text) {

        showToast(text, Toast.LENGTH_SHORT);

    }

    /**
     * Toast文本
     */
    private static void showToast(CharSequence text, int duration) {
        final CharSequence ctext = text;
        final int cduration = duration;
        // Posting keeps all Toast creation and display on the main thread, so showText may be
        // called from worker threads. The text appears on a later pass of the main loop, not at
        // once.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cancelling first drops any toast still on screen, so rapid calls show only the
                // latest text.
                cancelToast();
                toast = Toast.makeText(AppApplication.getInstance(), ctext, cduration);
                final View layout = LayoutInflater.from(AppApplication.getInstance()).inflate(R.layout.layout_toast, null);
                toast.setView(layout);
                final TextView toastMessage = layout.findViewById(R.id.tv_toast);
                toastMessage.setText(ctext);
                // The base text appearance is applied before setTextColor, because applying it
                // afterwards would replace the colour.
                TextViewCompat.setTextAppearance(toastMessage, android.R.style.TextAppearance);
                toastMessage.setTextColor(textColor);
                toast.setGravity(gravity, xOffset, yOffset);
                // Must run after toast.setView, because applyBackground reads the background from
                // toast.getView().
                applyBackground(toastMessage);
                toast.show();
            }
        });
    }

    private static void applyBackground(final TextView toastMessage) {
        // A background resource wins. Otherwise, if a tint is set, it is applied to whichever
        // backgrounds exist; when both exist, the toast view is tinted and the message's own
        // background is cleared, so only one shape shows. With neither drawable, the view is
        // filled with the plain tint colour.
        final View toastView = toast.getView();
        if (backgroundResId != -1) {
            toastView.setBackgroundResource(backgroundResId);
            toastMessage.setBackgroundColor(Color.TRANSPARENT);
        } else if (tintColor != -16777217) {
            final Drawable backgroundDrawableToast = toastView.getBackground();
            final Drawable backgroundDrawableMessage = toastMessage.getBackground();
            if (backgroundDrawableToast != null && backgroundDrawableMessage != null) {
                backgroundDrawableToast.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
                toastMessage.setBackgroundColor(Color.TRANSPARENT);
            } else if (backgroundDrawableToast != null) {
                backgroundDrawableToast.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
            } else if (backgroundDrawableMessage != null) {
                backgroundDrawableMessage.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
            } else {
                toastView.setBackgroundColor(tintColor);
            }
        }
    }

    //</editor-fold>
}
