/*
 * Shows the same reading layout and BibleFragment as the main read screen, but without launch
 * extras, analytics or a return to MainActivity. initView adds a new fragment and sets the status
 * bar colour from the read mode. Back first leaves full screen or a recording in the fragment,
 * then falls through to the default handling.
 */
package com.selravel.kjv.read;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.selravel.base.BaseActivity2;
import com.selravel.kjv.read.settings.ReadModeSettings;
import com.selravel.main.fragment.BibleFragment;
import com.selravel.utils.display.DisplayUtils;

import kjv.offline.holy.bible.king.james.R;

public class ReadMarkActivity extends BaseActivity2 {

    private BibleFragment contentFragment;

    @Override
    public void initData(Bundle extras) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_read_main_activty;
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
            // Mode 0 is night and 1 is light; any other mode, or a colour that is already set,
            // returns without touching the status bar.
            case 0://夜间模式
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
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Skipping super keeps fragment state out of the bundle, so no saved fragment can be restored
     * on recreation.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //不保存页面状态
    }

}
