/*
 * Stand-in for Google Mobile Ads' AdActivity, the SDK's full-screen ad screen (declared in the
 * manifest as the SDK's own manifest does). It shows the placeholder creative with a close
 * button and reports opened, clicked and closed to the ad that started it.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdActivity extends Activity {

    interface Listener {
        void onOpened();

        void onClicked();

        void onClosed();
    }

    /** The ad being shown; one full-screen ad shows at a time. */
    private static Listener pending;
    private Listener listener;

    static void show(Context context, Listener listener) {
        pending = listener;
        Intent intent = new Intent(context, AdActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = pending;
        pending = null;
        FrameLayout root = new FrameLayout(this);
        View creative = MobileAds.placeholder(this);
        creative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClicked();
                }
            }
        });
        root.addView(creative, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView close = new TextView(this);
        close.setText("Close");
        close.setTextColor(Color.WHITE);
        close.setPadding(24, 24, 24, 24);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
        if (listener != null) {
            listener.onOpened();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() && listener != null) {
            listener.onClosed();
            listener = null;
        }
    }
}
