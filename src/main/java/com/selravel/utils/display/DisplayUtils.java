package com.selravel.utils.display;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

/** Screen size and density of the device, unit conversions and the status bar colour. */
public class DisplayUtils {

    public static int screenWidth;
    public static int screenHeight;
    public static float density;
    /** How far a quiz card slides out: the screen width. */
    public static int slideDistance;

    static {
        update(Resources.getSystem().getDisplayMetrics());
    }

    /** Takes the size and density of the display the app is shown on. */
    static void update(DisplayMetrics metrics) {
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
        slideDistance = screenWidth;
    }

    public static int dpToPx(float dp) {
        return (int) (dp * density + 0.5f);
    }

    public static int spToPx(float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                Resources.getSystem().getDisplayMetrics()) + 0.5f);
    }

    /** Colours the status bar with a colour resource. */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }
}
