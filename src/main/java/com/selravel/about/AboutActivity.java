/*
 * Shows the installed version name under a green-tinted title bar. BaseActivity inflates the
 * layout and then calls initView, and the back arrow in the bar closes the screen through onClick.
 */
package com.selravel.about;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selravel.base.BaseActivity;
import com.selravel.utils.display.DisplayUtils;

import kjv.offline.holy.bible.king.james.R;

/**
 * About screen: the app's name and version under the usual title bar.
 */
public class AboutActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initView(View rootView) {
        DisplayUtils.setStatusBarColor(this, R.color.green_80);
        ImageView back = findViewById(R.id.iv_left);
        back.setImageDrawable(getResources().getDrawable(R.drawable.ico_back_green));
        // The activity itself is the click listener, so onClick below must tell views apart by id.
        back.setOnClickListener(this);
        TextView title = findViewById(R.id.tv_content);
        title.setTextColor(getResources().getColor(R.color.title_bar));
        title.setText(R.string.more_about);
        // Stays empty if the lookup fails or versionName is null. about_version is then formatted
        // with an empty string rather than "null".
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        TextView versionText = findViewById(R.id.tv_version);
        versionText.setText(getString(R.string.about_version, version == null ? "" : version));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left) {
            finish();
        }
    }
}
