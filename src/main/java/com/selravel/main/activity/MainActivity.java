/*
 * Runs the two-tab main screen. The home fragment and the more fragment are added once to one
 * container. After that, tab clicks only hide and show them and restyle the tab bar. initData
 * reads the starting tab from the "tab" extra, and onCreate applies it without logging. Later tab
 * clicks and every onResume log the tab through AnalyticsTracker. onCreate also shows the channel
 * update dialog, sets the green status bar and registers with EventBus. Six hours after first
 * launch it may show a rating dialog, once only. A language change stops audio playback and the
 * download service, and leaving needs two back presses within two seconds.
 */
package com.selravel.main.activity;

import android.annotation.SuppressLint;
import android.arch.channel.ChannelHelper;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selravel.base.BaseActivity2;
import com.selravel.base.BaseFragment;
import com.selravel.event.LanguageChangeEvent;
import com.selravel.kjv.playback.AudioPlayer;
import com.selravel.main.fragment.HomeFragment;
import com.selravel.main.fragment.MoreFragment;
import com.selravel.rate.dialog.RatingDialog;
import com.selravel.service.AudioDownloadService;
import com.selravel.utils.AnalyticsTracker;
import com.selravel.utils.ToastUtils;
import com.selravel.utils.display.DisplayUtils;
import com.selravel.utils.prefs.SharedPrefs;

import java.util.Date;

import kjv.offline.holy.bible.king.james.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity2 {
    /**
     * Tab on screen, 0 for home and 1 for more. initData sets it from the "tab" extra, onCreate
     * applies it, and each switchTab call overwrites it.
     */
    private int tabIndex = 0;
    private ImageView homeTabIcon;
    private ImageView moreTabIcon;
    private TextView homeTabText;
    private TextView moreTabText;
    private View permissionShadow;
    private View fingerLayout;
    private TextView shadowDesc;
    private FragmentManager fragmentManager;
    private HomeFragment homeFragment;
    private MoreFragment moreFragment;
    /**
     * Epoch milliseconds of the last back press that showed the quit hint. At 0 the gap to the
     * current time is far above 2000, so the first press always gets only the hint.
     */
    private long lastBackPressTime = 0;
    private boolean isDisplayFlag = false;


    /**
     * Hides both fragments, shows the one for index and restyles the tab bar. The chosen tab gets
     * 12sp green text and the other gets 10sp disabled-color text. Any index other than 0 or 1
     * still shows the home fragment but leaves the icons and text unchanged. logEvent false skips
     * the analytics event.
     */
    private void switchTab(int index, boolean logEvent) {
        // Both fragments are hidden in the same transaction before one is shown. After the commit
        // only the chosen fragment is visible, whatever was showing before.
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        beginTransaction.hide(homeFragment);
        beginTransaction.hide(moreFragment);

        BaseFragment showFragment = homeFragment;

        if (index == 0) {
            // The color is set again only when it differs, so repeated clicks on a tab do not
            // re-apply it.
            if (statusBarColor != R.color.green_80) {
                statusBarColor = R.color.green_80;
                DisplayUtils.setStatusBarColor(this, statusBarColor);
            }
            homeTabIcon.setImageResource(R.drawable.ico_home_choose);
            moreTabIcon.setImageResource(R.drawable.ico_more);
            homeTabText.setTextSize(12.0f);
            homeTabText.setTextColor(getResources().getColor(R.color.green));
            moreTabText.setTextSize(10.0f);
            moreTabText.setTextColor(getResources().getColor(R.color.text_disable_color));
            showFragment = homeFragment;
        } else if (index == 1) {
            if (statusBarColor != R.color.green_80) {
                statusBarColor = R.color.green_80;
                DisplayUtils.setStatusBarColor(this, statusBarColor);
            }
            homeTabIcon.setImageResource(R.drawable.ico_home);
            moreTabIcon.setImageResource(R.drawable.ico_more_choose);
            homeTabText.setTextSize(10.0f);
            homeTabText.setTextColor(getResources().getColor(R.color.text_disable_color));
            moreTabText.setTextSize(12.0f);
            moreTabText.setTextColor(getResources().getColor(R.color.green));
            showFragment = moreFragment;
        }
        beginTransaction.show(showFragment);
        beginTransaction.commit();

        if (logEvent) {
            AnalyticsTracker.logTabView(index);
        }
        // The stored value is the index as passed. For an index such as 5, home is shown but
        // tabIndex becomes 5, and onResume then logs 5.
        tabIndex = index;
    }

    /**
     * Creates both fragments and adds them to R.id.fragment_content in one transaction, each
     * tagged with its class name. The home fragment gets the "data_bundle" extra as its arguments,
     * or null arguments if reading that extra throws. This must run before switchTab, which uses
     * fragmentManager and both fragment fields.
     */
    private void initFragments() {
        homeFragment = new HomeFragment();
        try {
            homeFragment.setArguments(getIntent().getBundleExtra("data_bundle"));
        } catch (Exception e) {
            homeFragment.setArguments(null);
        }
        moreFragment = new MoreFragment();
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        beginTransaction.add(R.id.fragment_content, homeFragment, homeFragment.getClass().getName());
        beginTransaction.add(R.id.fragment_content, moreFragment, moreFragment.getClass().getName());
        beginTransaction.commit();
    }


    /**
     * Sends clicks on both tab containers to onClick and caches the icons and labels that
     * switchTab restyles. On Android 8.0 (API 26) and above it gives the finger layout a top
     * padding of dimen_280dp. It ends by adding the fragments, so switchTab can run once this
     * method returns.
     */
    @Override
    public void initView(View view) {

        View homeTab = view.findViewById(R.id.tab_home);
        View moreTab = view.findViewById(R.id.tab_more);
        homeTab.setOnClickListener(this);
        moreTab.setOnClickListener(this);
        homeTabText = view.findViewById(R.id.tv_tab_home);
        moreTabText = view.findViewById(R.id.tv_tab_more);
        homeTabIcon = view.findViewById(R.id.img_tab_home);
        moreTabIcon = view.findViewById(R.id.img_tab_more);
        permissionShadow = findViewById(R.id.layout_permission_shadow);
        fingerLayout = findViewById(R.id.finger_layout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            fingerLayout.setPadding(0, (int)getResources().getDimension(R.dimen.dimen_280dp), 0, 0);
        }
        shadowDesc = findViewById(R.id.tv_shadow_desc);
        initFragments();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Empty and without a super call, so nothing is written to outState for this activity. The
     * annotation silences the lint check for the missing super call.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Any int is accepted for the tab. switchTab shows home for any value other than 0 or 1.
     */
    @Override
    public void initData(Bundle extras) {
        // Without extras, tabIndex keeps its default 0.
        if (extras != null) {
            tabIndex = extras.getInt("tab",0);
            this.from = extras.getString("from");
        }
    }

    /**
     * Two presses within 2000 ms leave the screen. With presses at 10,000 and 11,500 the gap is
     * 1,500 ms, so the second press calls super. With presses at 10,000 and 12,500 the second
     * press only shows the hint again and restarts the window.
     */
    @Override
    public void onBackPressed() {
        long backTime = (new Date()).getTime();
        if (backTime - lastBackPressTime < 2000) {
            super.onBackPressed();
        } else {
            lastBackPressTime = backTime;
            if (!isFinishing()) {
                ToastUtils.showText(getResources().getString(R.string.quithint));
            }
        }
    }

    /**
     * The base class handles the click first. Views other than the two tabs leave index at -1 and
     * return without switching.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int index = -1;
        switch (v.getId()) {
            case R.id.tab_home:
                index = 0;
                break;
            case R.id.tab_more:
                index = 1;
                break;
        }
        if (index == -1) {
            return;
        }
        selectTab(index);
    }

    /**
     * Entry point for switching tabs that logs the tab view, unlike the start-up call in onCreate.
     */
    public void selectTab(int index) {
        switchTab(index, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ChannelHelper.showUpdateDialog(this, R.layout.dialog_update);

        // The field is set before switchTab, so its index 0 and 1 branches find green_80 already
        // set and skip re-applying it.
        statusBarColor = R.color.green_80;
        DisplayUtils.setStatusBarColor(this, statusBarColor);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Needs the views and fragments from initView and the tabIndex read by initData. false
        // keeps this call out of analytics, because onResume logs the current tab on its own.
        switchTab(tabIndex, false);

        // EventBus throws if the same subscriber registers twice, so registration is guarded by
        // isRegistered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // 6 * 3600 * 1000 = 21,600,000 ms, six hours. A value of 0 or less from ChannelHelper.getFirstLaunchTime() skips the
        // rating prompt.
        if (ChannelHelper.getFirstLaunchTime() > 0 && System.currentTimeMillis() - ChannelHelper.getFirstLaunchTime() >= 6 * 3600 * 1000) {
            // after first launch over 6 hours
            boolean isShow = SharedPrefs.getGlobalPrefs().getBoolean("is_show_rate_of_main", false);
            // check if pop dialog
            if (!isShow) {
                // The flag is saved before the dialog is created. The prompt therefore appears at
                // most once, even if showing it fails or the activity is recreated.
                SharedPrefs.getGlobalPrefs().putBoolean("is_show_rate_of_main", true);
                final RatingDialog dialog = new RatingDialog(MainActivity.this);
                dialog.show();
            }
        }
    }

    /**
     * Runs on the main thread. Stops playback with code 2 only if the player reports playing.
     * Whether or not a download is running, it then sets the service's static stopped flag and
     * stops AudioDownloadService.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanguageChange(LanguageChangeEvent event) {
        if (AudioPlayer.getInstance().playing){
            AudioPlayer.getInstance().stopPlayback(2);
        }
        Intent intent = new Intent(this,AudioDownloadService.class);
        AudioDownloadService.stopped = true;
        stopService(intent);
    }

    @Override
    public void onDestroy() {
        // The guard matches the guarded register in onCreate, so unregistering never hits a
        // subscriber that was not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate.
        AnalyticsTracker.logTabView(tabIndex);
    }

}
