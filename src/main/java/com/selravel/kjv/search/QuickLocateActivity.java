/*
 * Screen with two swipeable tabs, quick locate and overview, built from a ViewPager and a
 * TabIndicator that drive each other. A tab click sets the pager item. Pager scrolling slides the
 * indicator, and selecting a page highlights the matching tab and logs an analytics view. Launch
 * extras decide what back does: with "to" equal to 0 it reopens the reading or bookmark screen,
 * carrying the current verse when setResultCode(1024) was called. The visible page is saved to
 * preferences on finish.
 */
package com.selravel.kjv.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.selravel.adapter.BiblePagerAdapter;
import com.selravel.base.BaseActivity2;
import com.selravel.base.BaseFragment;
import com.selravel.kjv.read.ReadMainActivity;
import com.selravel.kjv.read.ReadMarkActivity;
import com.selravel.kjv.search.overview.OverviewFragment;
import com.selravel.kjv.search.quicklocate.QuickLocateFragment;
import com.selravel.manger.BibleManager;
import com.selravel.utils.AnalyticsTracker;
import com.selravel.utils.prefs.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import kjv.offline.holy.bible.king.james.R;

/**
 * 描述 快速定位界面／书籍的概览信息
 */
public class QuickLocateActivity extends BaseActivity2 implements TabIndicator.OnTabClickListener, ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private List<BaseFragment> fragments;
    private BiblePagerAdapter pagerAdapter;
    private TabIndicator tabIndicator;
    /**
     * Index of the last selected page; it is logged again on every resume.
     */
    private int currentPage;
    /**
     * Read from the "to" extra; it is -1 when the extra is absent, which leaves back with its
     * default behaviour.
     */
    public int targetPage;


    /**
     * 标记结果
     */
    private int resultCode = -1;


    @Override
    public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent!=null){
            targetPage =  intent.getIntExtra("to", -1);
            from = intent.getStringExtra("from");
        }

    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        AnalyticsTracker.logBibleSearchView(currentPage);
        this.tabIndicator.setCurrentTab(position);

    }

    @Override
    public void onTabClick(int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.tabIndicator.updateIndicator(position, positionOffset);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Stores the code both for the activity result and for onBackPressed, where 1024 adds the
     * verse index to the return intent.
     */
    public void setResultCode(int code) {
        resultCode = code;
        setResult(resultCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_bible;
    }

    @Override
    public void finish() {
        // Saves the shown tab under last_show_search_page; this relies on initView having assigned
        // viewPager.
        SharedPrefs.getInstance().putInt("last_show_search_page", viewPager.getCurrentItem());
        super.finish();
    }

    @Override
    public void initView(View view) {
        findViewById(R.id.bt_left).setOnClickListener(this);
        tabIndicator = findViewById(R.id.pager_tap_layout);
        viewPager = findViewById(R.id.vp_container);
    }

    /**
     * Tabs and fragments are added in the same order, so tab i and page i are the same screen.
     */
    public void initTabs() {
        fragments = new ArrayList<>();

        BaseFragment quickLocateFragment = new QuickLocateFragment();
        BaseFragment overViewFragment = new OverviewFragment();

        tabIndicator.addTab(getString(R.string.quick_locate));
        tabIndicator.addTab(getString(R.string.overview));

        fragments.add(quickLocateFragment);
        fragments.add(overViewFragment);
    }

    /**
     * Uses the views found in initView, so that must run first. Listeners are attached after the
     * first setCurrentItem, so the initial selection never reaches onPageSelected.
     */
    private void initPager() {
        initTabs();
        FragmentManager fm = getSupportFragmentManager();
        pagerAdapter = new BiblePagerAdapter(fm, fragments);
        viewPager.setAdapter(pagerAdapter);
        currentPage = 0;
        viewPager.setCurrentItem(currentPage);
        viewPager.addOnPageChangeListener(this);
        tabIndicator.setOnTabClickListener(this);
    }

    @Override
    public void onBackPressed() {

        // When targetPage is 0, CLEAR_TOP brings an existing reading or bookmark screen forward
        // instead of stacking a new one. When it is -1, the default back runs. Any other value
        // leaves the press unhandled.
        if (targetPage==0){
            Intent intent=null;
            boolean isFromReadMark = "FROM_READ_MARK".equals(from);
            if (isFromReadMark){
                intent = new Intent(this, ReadMarkActivity.class);
            }else {
                intent = new Intent(this, ReadMainActivity.class);
            }
            if (resultCode == 1024) {
                intent.putExtra("verse_index", BibleManager.getInstance(getApplicationContext()).getVerseIndex());
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

        }else if (targetPage==-1){
            super.onBackPressed();
        }


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The title bar's back button goes through onBackPressed, so it follows the same
        // targetPage rules.
        if (v.getId() == R.id.bt_left) {
           onBackPressed();
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs on every resume, not only on page changes, using the last selected index.
        AnalyticsTracker.logBibleSearchView(currentPage);
    }
}
