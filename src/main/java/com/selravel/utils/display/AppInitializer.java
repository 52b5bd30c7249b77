package com.selravel.utils.display;

import android.app.Activity;

/** Run by the first screens before they lay out: takes the display's size and density. */
public class AppInitializer {

    public static void initialize(Activity activity) {
        DisplayUtils.update(activity.getResources().getDisplayMetrics());
    }
}
