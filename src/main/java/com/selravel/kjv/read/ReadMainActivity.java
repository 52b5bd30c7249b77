/*
 * Hosts the Bible reading screen as a BibleFragment added into the layout, with a status bar
 * colour chosen from the read mode. Launch extras tell where the screen was opened from and
 * whether an action was asked for, and a "do" value of 0 makes the first onResume refresh the
 * fragment once. Back first leaves full screen or an active recording in the fragment, then
 * returns to MainActivity when a source was given.
 */
package com.selravel.kjv.read;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.selravel.base.BaseActivity2;
import com.selravel.kjv.playback.AudioPlayer;
import com.selravel.kjv.read.settings.ReadModeSettings;
import com.selravel.main.activity.MainActivity;
import com.selravel.main.fragment.BibleFragment;
import com.selravel.utils.AnalyticsTracker;
import com.selravel.utils.display.DisplayUtils;
import com.selravel.utils.prefs.SharedPrefs;

import kjv.offline.holy.bible.king.james.R;

public class ReadMainActivity extends BaseActivity2 {

    private BibleFragment contentFragment;
    private int doAction = -1;

    @Override
    public void initData(Bundle extras) {
        // The bundle is the intent's extras (the base hands them over), where the toolbar and
        // splash put "from" and "do".
        if (extras != null) {
            // from is inherited from BaseActivity2; any non-null value later makes back reopen
            // MainActivity.
            from = extras.getString("from");
            doAction = extras.getInt("do", -1);
            if (from != null&& from.equals("from_toolsbar")) {
                // A do value of 0 is logged as Audio, and anything else, including the
                // missing-value -1, as Read.
                AnalyticsTracker.logToolbarClick(doAction==0?"Audio":"Read");
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_read_main_activty;
    }

    public void refreshFragment() {
        // Does nothing while the shared AudioPlayer is playing or before initView has created the
        // fragment.
        if (contentFragment != null && !AudioPlayer.getInstance().isPlaying()) {
            contentFragment.onFontSettingHidden();
        }
    }

    @Override
    public void initView(View root) {
        contentFragment = new BibleFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_content, contentFragment, contentFragment.getClass().getName());
        transaction.commit();
        int mode = ReadModeSettings.getReadMode();
        //状态栏颜色切换
        switch (mode) {
            case 0://夜间模式
                // The early returns skip setStatusBarColor when the inherited statusBarColor
                // already matches the mode; read modes other than 0 and 1 leave the colour
                // untouched.
                if (statusBarColor == R.color.bible_night_80) {
                    return;
                }
                statusBarColor =  R.color.bible_night_80;
                break;
            case 1:
                if (statusBarColor == R.color.white_80 ) {
                    return;
                }
                statusBarColor = R.color.white_80;
                break;
            default:
                return;
        }
        DisplayUtils.setStatusBarColor(this, statusBarColor);
    }


    @Override
    public void onBackPressed() {
        if (contentFragment != null) {
            if (contentFragment.isFullScreen()) {
                contentFragment.showChrome();
                return;
            }
            if (contentFragment.isRecording()) {
                contentFragment.resetReadFragment();
                return;
            }
        }
        // CLEAR_TOP brings an existing MainActivity forward and closes the screens above it,
        // instead of going back to whatever launched this one.
        if (from != null) {
            Intent intent = new Intent(this, MainActivity.class);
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
        boolean readed = SharedPrefs.getInstance().getBoolean("bible_readed", false);
        if (!readed) {
            //记录用户进阅读页的标记
            SharedPrefs.getInstance().putBoolean("bible_readed", true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.logEvent("Bible页面-展示");
        // Resetting to -1 first makes the refresh happen on the first resume only, not on every
        // return to the screen.
        if (doAction == 0) {
            doAction = -1;
            refreshFragment();
        }
    }

    /**
     * Without the super call no state, fragment state included, is written to the bundle.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //不保存页面状态
    }

}
