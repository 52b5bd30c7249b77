/*
 * Stand-in for Facebook Audience Network's MediaView: shows the native ad's media, here the
 * placeholder creative (a solid view with the word "Ad").
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void showPlaceholder() {
        removeAllViews();
        TextView creative = new TextView(getContext());
        creative.setText("Ad");
        creative.setTextColor(Color.WHITE);
        creative.setGravity(Gravity.CENTER);
        creative.setBackgroundColor(0xFF3B5998);
        addView(creative, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
