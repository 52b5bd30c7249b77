/*
 * Settings screen with a language picker and a switch for the floating playback window, which
 * needs overlay permission on Android M and later. Tapping the switch without permission starts
 * GetPermissionBackActivity to open the system page. A background thread then checks every 50 ms
 * until permission appears or the shared flag is cleared, and brings that screen back. On the next
 * resume, a recheck after 500 ms syncs the switch and the stored preference, and SettingHandler
 * shows or hides the floating ball 200 ms later. Picking a different language saves it,
 * reschedules the daily reminder, posts an event and recreates the screen.
 */
package com.selravel.setting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selravel.AppApplication;
import com.selravel.base.BaseActivity;
import com.selravel.event.LanguageChangeEvent;
import com.selravel.kjv.read.listen.FloatBallManager;
import com.selravel.main.activity.MainActivity;
import com.selravel.manger.AlarmScheduler;
import com.selravel.setting.billing.SettingsPrefs;
import com.selravel.utils.AnalyticsTracker;
import com.selravel.utils.LanguageHelper;
import com.selravel.utils.display.DisplayUtils;

import java.lang.ref.SoftReference;

import kjv.offline.holy.bible.king.james.R;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseActivity {

    private CompoundButton overlaySwitch;
    private TextView languageText;

    private SettingHandler handler;
    /**
     * Set only when a switch tap had to request permission, so onResume runs its delayed recheck
     * once on return and not on every resume.
     */
    private boolean waitingOverlayPermission = false;
    private Thread overlayThread;

    /**
     * The pass-through screen is started on every call, but a new poller starts only when none is
     * alive, so repeated taps do not stack threads; requestCode is passed to the relaunch.
     */
    private void requestOverlayPermission(final int requestCode) {
        Intent intent = new Intent(this, GetPermissionBackActivity.class);
        intent.putExtra(GetPermissionBackActivity.EXTRA_OPEN, 4);
        intent.putExtra(GetPermissionBackActivity.EXTRA_FROM, "SettingActivity");
        startActivity(intent);
        if (overlayThread == null || !overlayThread.isAlive()) {
            GetPermissionBackActivity.isWaitingForOverlay = true;
            // Poll until the overlay permission is granted, then bring this screen back
            overlayThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loop ends when this screen is finishing, when the home key clears the
                    // flag, or when it clears the flag itself after permission is granted.
                    while (!isFinishing() && GetPermissionBackActivity.isWaitingForOverlay) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (Settings.canDrawOverlays(SettingActivity.this)) {
                                GetPermissionBackActivity.isWaitingForOverlay = false;
                                Intent intent = new Intent(SettingActivity.this, GetPermissionBackActivity.class);
                                intent.putExtra(GetPermissionBackActivity.EXTRA_OPEN, 4);
                                intent.putExtra(GetPermissionBackActivity.EXTRA_FROM, "SettingActivity");
                                // Relaunches the pass-through screen, which finishes on its first
                                // resume now that permission exists, bringing the user back out of
                                // the system settings.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                                startActivityForResult(intent, requestCode);
                            }
                        }
                        // 50 ms between checks; for example, ten seconds spent on the settings
                        // page means about 200 checks.
                        SystemClock.sleep(50);
                    }
                }
            });
            overlayThread.start();
        }
    }

    private void setupOverlaySwitch() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Clears the stored preference when permission has been revoked, so the switch is not
            // shown on without it at setup.
            if (!Settings.canDrawOverlays(this)) {
                SettingsPrefs.setMusicWindowOpen(false);
            }
        }
        overlaySwitch.setChecked(SettingsPrefs.isMusicWindowOpen());
        overlaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Without permission the change is not saved; the click listener requests
                // permission, and onResume later sets the final state.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(SettingActivity.this)) {
                        return;
                    }
                }
                SettingsPrefs.setMusicWindowOpen(isChecked);
                // Message 1 carries the new state; SettingHandler receives it after 200 ms and
                // shows or hides the floating ball.
                Message message = new Message();
                message.what = 1;
                message.obj = isChecked;
                handler.sendMessageDelayed(message, 200);
            }
        });
        overlaySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(SettingActivity.this)) {
                        waitingOverlayPermission = true;
                        requestOverlayPermission(1002);
                    }
                }
            }
        });
    }

    private void setupLanguage() {

        languageText = findViewById(R.id.tv_language);
        final String[] countries = getResources().getStringArray(R.array.countries);
        // Index 1 of the countries array is shown for Portuguese and index 0 otherwise; the same
        // array feeds the picker.
        if (LanguageHelper.isPortuguese()) {
            languageText.setText(countries[1]);
        } else {
            languageText.setText(countries[0]);
        }

        findViewById(R.id.layout_language).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListDialog dialog = new ListDialog(SettingActivity.this, getString(R.string.language), countries);
                dialog.setOnItemClickListener(new ListDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, String item) {
                        // Choosing the current language does nothing; otherwise the reminder is
                        // rescheduled and the activity recreated to rebuild its views.
                        String language = LanguageHelper.toLanguageCode(item);
                        if (!LanguageHelper.getBibleLanguage().equals(language)) {
                            LanguageHelper.saveBibleLanguage(language);
                            AlarmScheduler.getInstance(getApplicationContext()).scheduleDailyReminder();
                            EventBus.getDefault().post(new LanguageChangeEvent());
                            AnalyticsTracker.logLanguageSetting(language);
                            recreate();
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Any non-null value makes back go to the main screen instead of the previous one.
        from = getIntent().getStringExtra("from");
    }

    @Override
    public void initView(View rootView) {

        handler = new SettingHandler(this);
        DisplayUtils.setStatusBarColor(this, R.color.green_80);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        ImageView iv_left = findViewById(R.id.iv_left);
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setImageDrawable(getResources().getDrawable(R.drawable.ico_back_green));
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView title = findViewById(R.id.tv_content);
        title.setText(getResources().getString(R.string.more_settings));
        title.setTextColor(getResources().getColor(R.color.title_bar));

        overlaySwitch = findViewById(R.id.sw_window);
    }

    @Override
    public void onBackPressed() {

        // A non-null from returns to MainActivity with CLEAR_TOP, selecting tab 1 for
        // "FROM_MORE_PAGE", and finishes this screen.
        if (from != null) {
            Intent intent = new Intent(this, MainActivity.class);
            if (from.equals("FROM_MORE_PAGE")) {
                intent.putExtra("tab", 1);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLanguage();
        setupOverlaySwitch();
    }

    @Override
    protected void onDestroy() {
        // Drops pending show or hide messages so none run after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.logPhoneCallSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.logEvent("设置页-展示");

        // After a permission request, waits 500 ms before reading the permission, then sets the
        // switch, the preference and the ball to match and logs Fail or Success; below M the
        // success branch always runs.
        if (waitingOverlayPermission) {
            waitingOverlayPermission = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String result;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(SettingActivity.this)) {
                        overlaySwitch.setChecked(false);
                        SettingsPrefs.setMusicWindowOpen(false);
                        result = "Fail";
                    } else {
                        overlaySwitch.setChecked(true);
                        SettingsPrefs.setMusicWindowOpen(true);
                        Message message = new Message();
                        message.what = 1;
                        message.obj = true;
                        handler.sendMessageDelayed(message, 200);
                        result = "Success";
                    }
                    AnalyticsTracker.logFloatingWindowPermission(result);
                }
            }, 500);
        }
    }

    /**
     * Static, with a soft reference, so queued delayed messages do not keep the activity alive;
     * messages are ignored once it is cleared or finishing.
     */
    private static class SettingHandler extends Handler {
        SoftReference<SettingActivity> activityRef;

        SettingHandler(SettingActivity activity) {
            activityRef = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }
            if (msg.what == 1) {
                boolean showFloatBall = (boolean) (msg.obj);

                if (showFloatBall) {
                    // Uses the application context, so the floating ball is not tied to this
                    // screen's lifetime.
                    FloatBallManager.getInstance(AppApplication.getInstance().getApplicationContext()).show();
                } else {
                    FloatBallManager.getInstance(AppApplication.getInstance().getApplicationContext()).hide();
                }
            }
        }
    }
}
