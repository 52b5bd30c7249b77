/*
 * Blank pass-through screen that, when started with open type 4 on Android M or later and without
 * overlay permission, opens the system overlay-permission page and finishes once that page
 * returns. In every other case it finishes on its first resume. A home-key broadcast receiver
 * clears the static waiting flag, so a polling loop reading isWaitingForOverlay stops. The
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.selravel.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.selravel.base.BaseActivity;

import kjv.offline.holy.bible.king.james.R;

public class GetPermissionBackActivity extends BaseActivity {

    public static String EXTRA_OPEN = "open";
    public static String EXTRA_FROM = "from";
    /**
     * Static so the requesting screen's poller and this receiver read the same flag; the poller
     * sets it before polling and clears it once permission is granted.
     */
    public static boolean isWaitingForOverlay = false;

    public static String HOME_PRESSED_TAG = "HomePressedReceiverFromTest";
    private int openType = -1;
    /**
     * Makes the permission check in onResume run once per creation, not on every return to the
     * foreground.
     */
    private boolean pendingCheck = false;
    private HomeKeyReceiver homeKeyReceiver = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_blank;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void initView(View rootView) {
    }

    /**
     * Any result from the settings page ends this screen, granted or not; the requesting screen
     * rechecks the permission on its own resume.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openType = getIntent().getIntExtra(EXTRA_OPEN, -1);
        from = getIntent().getStringExtra(EXTRA_FROM);
        pendingCheck = true;
        try {
            homeKeyReceiver = new HomeKeyReceiver();
            final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            // A registration failure is swallowed, so the screen still works without home-key
            // detection.
            registerReceiver(homeKeyReceiver, homeFilter);
        } catch (Exception e) {
        }
    }

    // Stops the overlay permission polling when the user presses the home key
    private class HomeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The system puts "homekey" in the reason extra of the close-system-dialogs broadcast
            // when home is pressed; other reasons leave polling running.
            String reason = intent.getStringExtra("reason");
            if (reason!=null && "homekey".equals(reason)) {
                isWaitingForOverlay = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingCheck) {
            pendingCheck = false;
            try{
                if (openType == 4) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.canDrawOverlays(this)) {
                            finish();
                        } else {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            // NO_HISTORY drops the settings page from the back stack once it is
                            // left, and the zero transition suppresses the switch animation.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            overridePendingTransition(0, 0);
                            startActivityForResult(intent, 1);
                        }
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            } catch (Exception e) {
                finish();
            }
        }
    }
}
