/*
 * Hosts the chapter-by-chapter reader: a ViewPager holding one ReadChapterFragment per chapter of
 * every book, plus a title bar, a font-setting panel and a recording panel that appears while
 * verses are selected. Startup runs in onActivityCreated. The start book, chapter and verse come
 * from the launching intent or from the position stored in BibleManager, the pager is built and
 * moved there, and the saved day or night mode is applied. This fragment is the callback for both
 * panels and for every chapter page, and it forwards selection actions such as highlight, copy,
 * note and bookmark to the current page. bookIndex and chapterIndex mirror the page shown and are
 * written back to BibleManager on each swipe, while search and result screens report back through
 * onActivityResult and event-bus events reload or update pages.
 */
package com.selravel.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.selravel.AppApplication;
import com.selravel.adapter.BiblePagerAdapter;
import com.selravel.base.BaseActivity2;
import com.selravel.base.BaseFragment;
import com.selravel.kjv.bean.VerseInfo;
import com.selravel.kjv.bean.event.HighlightEvent;
import com.selravel.kjv.bean.event.NoteDeleteEvent;
import com.selravel.kjv.bean.event.NoteSaveEvent;
import com.selravel.kjv.read.ReadChapterFragment;
import com.selravel.kjv.read.ReadMarkActivity;
import com.selravel.kjv.read.callback.ReadCallback;
import com.selravel.kjv.read.settings.MarkDbUtils;
import com.selravel.kjv.read.settings.ReadModeSettings;
import com.selravel.kjv.read.view.FontSettingLayout;
import com.selravel.kjv.read.view.RecordingLayout;
import com.selravel.kjv.search.QuickLocateActivity;
import com.selravel.main.activity.ResultActivity;
import com.selravel.manger.BibleManager;
import com.selravel.utils.AnalyticsTracker;
import com.selravel.utils.display.DisplayUtils;
import com.selravel.view.FontIconView;

import java.util.ArrayList;
import java.util.List;

import kjv.offline.holy.bible.king.james.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the pager, click, reader, font panel and recording panel listeners itself, so every
 * callback lands on this one instance and works on the same fields.
 */
public class BibleFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener, ReadCallback, FontSettingLayout.FontSettingListener, RecordingLayout.RecordListener {
    /**
     * Book and chapter currently shown. They are set from the intent or stored position, changed
     * by onPageSelected, and replaced from BibleManager when another screen returns.
     */
    private int bookIndex;
    private int chapterIndex;
    /**
     * Verse to scroll to on first display, where -1 means none. setupPager uses it once and then
     * resets it.
     */
    private int targetVerse;
    /**
     * Alternative target of several verses, used only when targetVerse is -1, and set to null once
     * handed over.
     */
    private int[] targetVerses;

    private BiblePagerAdapter pagerAdapter;
    /**
     * Flat list of every chapter in Bible order, so a pager position is an index into this list.
     */
    private List<BaseFragment> pages;

    private ViewPager viewPager;

    /**
     * True while the title bar is hidden. Only hideChrome and showChrome change it.
     */
    private boolean fullScreen;

    // views
    private View titleLayout;
    private TextView titleText;
    private FontIconView backIcon;
    private ImageView arrowDown;
    private ImageView modeButton;
    private ImageView fullScreenButton;
    private ImageView fontButton;
    private View layoutBg;

    private View divideLine;

    private FontSettingLayout fontSettingLayout;
    private RecordingLayout recordingLayout;

    /**
     * Missing extras fall back to the book and chapter stored in BibleManager. The same
     * "verse_index" key is read both ways: getIntExtra yields -1 when the value is absent or not
     * an int, and getIntArrayExtra yields null when it is absent or not an int array.
     */
    private void loadIntentArgs() {
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            bookIndex = intent.getIntExtra("book_index", BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).getBookIndex());
            chapterIndex = intent.getIntExtra("chapter_index", BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).getChapterIndex());
            targetVerse = intent.getIntExtra("verse_index", -1);
            targetVerses = intent.getIntArrayExtra("verse_index");
        } else {
            bookIndex = BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).getBookIndex();
            chapterIndex = BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).getChapterIndex();
            targetVerse = -1;
        }
    }

    /**
     * Returns null when pages are not loaded yet or the current page is of another type. Every
     * caller skips its action on null.
     */
    private ReadChapterFragment currentReadFragment() {
        if (pages == null || pages.size() == 0) {
            return null;
        }
        BaseFragment fragment = pages.get(viewPager.getCurrentItem());
        if (fragment instanceof ReadChapterFragment) {
            return (ReadChapterFragment) fragment;
        }
        return null;
    }

    /**
     * With current item 0 this returns pages 0 and 1, on the last item n-1 it returns n-2 and n-1,
     * and elsewhere it returns three pages. It reads a neighbour unconditionally, so it needs at
     * least two pages.
     */
    private ArrayList<BaseFragment> getAdjacentFragments() {
        ArrayList<BaseFragment> list = new ArrayList<>();
        if (viewPager.getCurrentItem() == 0) {
            list.add(this.pages.get(viewPager.getCurrentItem()));
            list.add(this.pages.get(viewPager.getCurrentItem() + 1));
        } else if (viewPager.getCurrentItem() == this.pages.size() - 1) {
            list.add(this.pages.get(viewPager.getCurrentItem() - 1));
            list.add(this.pages.get(viewPager.getCurrentItem()));
        } else {
            list.add(this.pages.get(viewPager.getCurrentItem() - 1));
            list.add(this.pages.get(viewPager.getCurrentItem()));
            list.add(this.pages.get(viewPager.getCurrentItem() + 1));
        }
        return list;
    }

    /**
     * Must run before setupPager and applyTheme, which use the fields filled here.
     */
    private void bindViews() {
        this.titleLayout = findViewById(R.id.layout_title);
        this.titleText = (TextView) findViewById(R.id.tv_title);
        this.backIcon = (FontIconView) findViewById(R.id.iv_back);
        findViewById(R.id.layout_back).setOnClickListener(this);
        this.titleText.setOnClickListener(this);
        this.arrowDown = (ImageView) findViewById(R.id.iv_arrow_down);
        this.arrowDown.setOnClickListener(this);
        this.modeButton = (ImageView) findViewById(R.id.bt_mode);
        this.modeButton.setOnClickListener(this);
        this.fullScreenButton = (ImageView) findViewById(R.id.bt_fullscreen);
        this.fullScreenButton.setOnClickListener(this);
        this.fontButton = (ImageView) findViewById(R.id.bt_font);
        this.fontButton.setOnClickListener(this);

        this.divideLine = findViewById(R.id.divide_line);

        this.layoutBg = findViewById(R.id.layout_bg);
        this.layoutBg.setOnClickListener(this);

        this.viewPager = (ViewPager) findViewById(R.id.vp);
        // The fragment itself is the page change listener, and onPageSelected keeps bookIndex and chapterIndex
        // in sync with the page shown.
        this.viewPager.addOnPageChangeListener(this);

        this.recordingLayout = (RecordingLayout) findViewById(R.id.layout_record);
        this.recordingLayout.setRecordListerer(this);

        this.fontSettingLayout = (FontSettingLayout) findViewById(R.id.layout_font_setting);
        this.fontSettingLayout.setOnFontSettingChange(this);
    }

    /**
     * Common response to font, size, spacing, typeface, style and theme changes, and it reaches
     * only the current page and its neighbours.
     */
    private void refreshFragments() {
        for (BaseFragment fragment : getAdjacentFragments()) {
            if (fragment instanceof ReadChapterFragment) {
                ((ReadChapterFragment) fragment).notifyAdapter();
            }
        }
    }

    /**
     * Called after a chapter change or after a selection action has been carried out.
     */
    private void stopRecording() {
        if (recordingLayout.isShowing()) {
            recordingLayout.hide();
        }
    }

    /**
     * The pages exist before the adapter is attached, and the jump runs before the verse hand-off
     * because currentReadFragment reads the pager's current item. A single verse takes priority
     * over an array.
     */
    private void setupPager() {
        loadPages();
        FragmentManager fragmentManager = getChildFragmentManager();
        pagerAdapter = new BiblePagerAdapter(fragmentManager, pages);
        viewPager.setAdapter(pagerAdapter);
        restorePosition();
        if (-1 != targetVerse) {
            ReadChapterFragment readChapterFragment = currentReadFragment();
            if (readChapterFragment != null) {
                readChapterFragment.setPendingScroll(targetVerse);
            }
            targetVerse = -1;
        } else if (targetVerses != null) {
            ReadChapterFragment readChapterFragment = currentReadFragment();
            if (readChapterFragment != null) {
                readChapterFragment.setPendingVerses(targetVerses);
            }
            targetVerses = null;
        }
    }

    /**
     * Converts bookIndex and chapterIndex to the flat page index that loadPages' order implies,
     * after refreshing the title from the same fields.
     */
    private void restorePosition() {
        updateTitle();
        int index = 0;
        // Adds the chapter counts of all earlier books and then chapterIndex. If books 0 and 1
        // have 50 and 40 chapters, book 2 chapter 3 becomes 50 + 40 + 3 = 93.
        for (int i = 0; i <= bookIndex; i++) {
            index += (i == this.bookIndex) ? this.chapterIndex : BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).getChapters(i).size();
        }
        // Closed here because the jump below bypasses onPageSelected, which is what closes the
        // panel on a swipe.
        stopRecording();
        // The listener is removed around setCurrentItem so that onPageSelected does not run for this
        // jump. It would otherwise reset the stored verse index to 0 and hide the font panel. It is added
        // back right after.
        viewPager.clearOnPageChangeListeners();
        viewPager.setCurrentItem(index);
        viewPager.addOnPageChangeListener(this);
    }

    private void updateTitle() {
        this.titleText.setText(BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).formatReference(this.bookIndex, this.chapterIndex));
    }

    /**
     * isFullScreen lets callers outside this class learn that the bar is hidden so they can call
     * showChrome.
     */
    private void hideChrome() {
        this.fullScreen = true;
        this.titleLayout.setVisibility(View.GONE);
    }

    /**
     * Mode 1 gives white backgrounds, dark text and a night icon on the toggle, and mode 0 gives
     * the night background, light text and a day icon. Any other value reaches only the two
     * panels, and the nearby pages are refreshed in every case.
     */
    private void applyTheme(int readMode) {
        if (this.fontSettingLayout != null) {
            this.fontSettingLayout.applyTheme(readMode);
        }
        if (this.recordingLayout != null) {
            this.recordingLayout.applyTheme(readMode);
        }
        if (readMode == 1) {
            this.titleText.setTextColor(getResources().getColor(R.color.black_50));
            this.backIcon.setTextColor(getResources().getColor(R.color.green));
            this.titleLayout.setBackgroundResource(R.color.white);
            this.layoutBg.setBackgroundResource(R.color.white);
            this.arrowDown.setImageResource(R.drawable.ic_arrow_down);
            this.fontButton.setImageResource(R.drawable.ic_font);
            this.fullScreenButton.setImageResource(R.drawable.ic_fullscreen);
            this.modeButton.setImageResource(R.drawable.ic_mode_night);
            this.divideLine.setBackgroundResource(R.color.divide_line);
        } else if (readMode == 0) {
            this.backIcon.setTextColor(getResources().getColor(R.color.white_50));
            this.titleText.setTextColor(getResources().getColor(R.color.white_50));
            this.titleLayout.setBackgroundResource(R.color.back_bible_night);
            this.layoutBg.setBackgroundResource(R.color.back_bible_night);
            this.arrowDown.setImageResource(R.drawable.ic_arrow_down_white);
            this.fontButton.setImageResource(R.drawable.ic_font_white);
            this.fullScreenButton.setImageResource(R.drawable.ic_fullscreen_white);
            this.modeButton.setImageResource(R.drawable.ic_mode_day);
            this.divideLine.setBackgroundResource(R.color.divide_line_bright);
        }

        refreshFragments();
    }


    // ViewPager listener
    @Override // androidx.viewpager.widget.ViewPager$OnPageChangeListener
    public void onPageScrolled(int i, float pageOffset, int offsetPixels) {
    }

    @Override // androidx.viewpager.widget.ViewPager$OnPageChangeListener
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * Reads the position BibleManager holds after the other screen has returned, and closes the
     * recording panel if it differs from the one shown. Request 1024 moves the pager only when the
     * result code is also 1024, then scrolls to the stored verse. Request 1025, started by
     * onReset, always moves the pager.
     */
    @Override // com.selravel.base.BaseFragment
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int bookIndex = BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).getBookIndex();
        int chapterIndex = BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).getChapterIndex();
        if (bookIndex != this.bookIndex || chapterIndex != this.chapterIndex) {
            stopRecording();
        }
        //从搜索页面回来
        if (requestCode == 1024){
            if (resultCode == 1024){
                this.bookIndex = bookIndex;
                this.chapterIndex = chapterIndex;
                restorePosition();
                ReadChapterFragment readChapterFragment = currentReadFragment();
                if (readChapterFragment != null) {
                    readChapterFragment.scrollToVerse(BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).getVerseIndex(), true);
                }
            }
        }else if (requestCode == 1025){
            this.bookIndex = bookIndex;
            this.chapterIndex = chapterIndex;
            restorePosition();
            stopRecording();
        }
    }

    /**
     * The colour reaches the page through onHighlightChanged, and the recording panel is closed
     * afterwards.
     */
    @Override
    public void onColorSelected(int resId, List<VerseInfo> checkedVerses) {
        ReadChapterFragment fragment = currentReadFragment();
        if (fragment != null) {
            fragment.onHighlightChanged(resId, checkedVerses);
        }
        stopRecording();
    }
    //设置recording面板
    @Override
    public void onSelectionChanged(int position, boolean noneSelected, List<VerseInfo> checkedVerses) {
        // An empty selection closes the recording panel and any other selection opens it with the
        // checked verses. The colour panel is closed either way.
        if (noneSelected) {
            if (this.recordingLayout != null) {
                this.recordingLayout.hide();
            }
        } else {
            if (this.recordingLayout != null) {
                this.recordingLayout.show();
                this.recordingLayout.setRecords(checkedVerses);
            }
        }
        if (this.recordingLayout != null) {
            this.recordingLayout.hideColorPanel();
        }
    }

    @Override
    public void onBookmark(List<VerseInfo> checkedVerses) {
        ReadChapterFragment fragment = currentReadFragment();
        if (fragment != null) {
            fragment.showNewBookmarkDialog(checkedVerses);
        }
    }

    /**
     * Copies the page's book and chapter into the fields and into BibleManager, with the stored
     * verse reset to 0. A page of another type leaves the position unchanged, but both panels are
     * still closed.
     */
    @Override
    public void onPageSelected(int pos) {
        //pos 变量是页码  进行赋值
        BaseFragment fragment = this.pages.get(pos);
        if (fragment instanceof ReadChapterFragment) {
            ReadChapterFragment readChapterFragment = (ReadChapterFragment) fragment;
            this.bookIndex = readChapterFragment.getBookIndex();
            this.chapterIndex = readChapterFragment.getChapterIndex();
            BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).setBookIndex(this.bookIndex);
            BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).setChapterIndex(this.chapterIndex);
            BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).setVerseIndex(0);
            updateTitle();
        }
        //切换看章节的时候 把选中的文字取消
        stopRecording();
        this.fontSettingLayout.hidePanel();
    }

    /**
     * Bible 页面全屏按钮
     **/
    public void onFullScreenClick() {
        hideChrome();
        AnalyticsTracker.logEvent("Bible页面-FullScreen操作");
    }
    /**
     * 切换字体设置面板
     **/
    public void toggleFontSettings() {
        if (!this.fontSettingLayout.isPanelVisible()) {
            this.fontSettingLayout.showPanel();
        } else {
            this.fontSettingLayout.hidePanel();
        }
    }

    public void onFontSettingHidden() {
    }

    // load pages
    public void loadPages() {
        // A new list replaces any previous one. Each page gets its book and chapter indexes and
        // this fragment as its presenter.
        this.pages = new ArrayList<>();
        for (int i = 0; i < BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).getBible().getBooks().size(); i++) {
            for (int j = 0; j < BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).getChapters(i).size(); j++) {
                ReadChapterFragment chapterFragment = new ReadChapterFragment();
                chapterFragment.setChapter(i, j);
                this.pages.add(chapterFragment);
                chapterFragment.setPresenter(this);
            }
        }
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void showChrome() {
        fullScreen = false;
        titleLayout.setVisibility(View.VISIBLE);
    }

    public boolean isRecording() {
        return recordingLayout.isShowing();
    }

    /**
     * Clears the verse selection on the current page and closes the recording panel for callers
     * outside this class.
     */
    public void resetReadFragment() {
        ReadChapterFragment readChapterFragment = currentReadFragment();
        if (readChapterFragment != null) {
            readChapterFragment.clearSelection();
        }
        stopRecording();
    }

    @Override // com.selravel.base.BaseFragment
    public int getLayoutId() {
        return R.layout.fragment_bible_layout;
    }

    @Override
    public void onNote(List<VerseInfo> checkedVerses) {
        ReadChapterFragment fragment = currentReadFragment();
        if (fragment != null) {
            fragment.openNoteActivity(checkedVerses);
        }
    }

    @Override
    public void onDataChanged() {
        stopRecording();
    }

    @Override
    public void onCopy(List<VerseInfo> checkedVerses) {
        ReadChapterFragment fragment = currentReadFragment();
        if (fragment != null) {
            fragment.copyVerses(checkedVerses);
        }
        stopRecording();
    }

    @Override
    public void onStyleChanged() {
        refreshFragments();
    }

    /**
     * bindViews must come before setupPager and applyTheme, which use the views it finds.
     */
    @Override // com.selravel.base.BaseFragment
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        loadIntentArgs();
        bindViews();
        setupPager();
        applyTheme(ReadModeSettings.getReadMode());
        // Registers with the event bus only once, even if this method runs again. onDestroy
        // unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Only nearby pages whose book and chapter match the event reload their verses, and farther
     * pages are not touched here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHighlightEvent(HighlightEvent highlightEvent) {
        for (BaseFragment baseFragment : getAdjacentFragments()) {
            if (baseFragment instanceof ReadChapterFragment) {
                ReadChapterFragment readChapterFragment = (ReadChapterFragment) baseFragment;
                if (readChapterFragment.getBookIndex() == highlightEvent.getBookIndex() && readChapterFragment.getChapterIndex() == highlightEvent.getChapterIndex()) {
                    readChapterFragment.reloadVerses();
                }
            }
        }
    }

    @Override
    public void onSizeChanged() {
        refreshFragments();
    }

    /**
     * Does not store the mode. onClick saves it with ReadModeSettings before calling.
     */
    public void switchTheme(int readMode) {
        applyTheme(readMode);
        AnalyticsTracker.logBibleModeChange(readMode);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        switch (v.getId()) {
            // Flips the stored mode between 0 and 1, saves it, reapplies the theme and, for a
            // BaseActivity2 host, sets its status bar colour. A stored mode other than 0 or 1
            // makes the button do nothing.
            case R.id.bt_mode:
                BaseActivity2 baseActivity = null;
                FragmentActivity activity = getActivity();
                if (activity instanceof BaseActivity2) {
                    baseActivity = (BaseActivity2) activity;
                }
                int readMode = ReadModeSettings.getReadMode();
                if (readMode == 0) {
                    ReadModeSettings.setReadMode(1);
                    switchTheme(1);
                    // The activity's field is updated together with the bar, so the next toggle
                    // compares against the colour actually set.
                    if (baseActivity != null && baseActivity.statusBarColor != R.color.white_80) {
                        baseActivity.statusBarColor = R.color.white_80;
                        DisplayUtils.setStatusBarColor(baseActivity, baseActivity.statusBarColor);
                        return;
                    }
                    return;
                } else if (readMode == 1) {
                    ReadModeSettings.setReadMode(0);
                    switchTheme(0);
                    if (baseActivity != null && baseActivity.statusBarColor != R.color.bible_night_80) {
                        baseActivity.statusBarColor = R.color.bible_night_80;
                        DisplayUtils.setStatusBarColor(baseActivity, baseActivity.statusBarColor);
                        return;
                    }
                    return;
                } else {
                    return;
                }
            case R.id.bt_fullscreen:
                onFullScreenClick();
                return;
            case R.id.bt_font:
                toggleFontSettings();
                return;
            case R.id.iv_arrow_down:
            case R.id.tv_title:
                // isAdded() guards the start of new screens and the back action, so nothing is launched
                // unless that check holds.
                if (isAdded()) {
                    Intent intent = new Intent(getActivity(), QuickLocateActivity.class);
                    if (getActivity() instanceof ReadMarkActivity) {
                        intent.putExtra("from", "FROM_READ_MARK");
                    }
                    // Request code 1024 tells onActivityResult to jump to the verse that search
                    // picked.
                    startActivityForResult(intent, 1024);
                    return;
                }
                return;
            case R.id.layout_back:
                if (isAdded()) {
                    getActivity().onBackPressed();
                    return;
                }
                return;
            // A background tap only closes the font panel.
            case R.id.layout_bg:
                if (this.fontSettingLayout.isPanelVisible()) {
                    this.fontSettingLayout.hidePanel();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Uses the adapter's notion of the current fragment and skips the event when it is not a
     * chapter page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoteDeleted(NoteDeleteEvent noteDeleteEvent) {
        BaseFragment fragment = this.pagerAdapter.getCurrentFragment();
        if (fragment instanceof ReadChapterFragment) {
            ((ReadChapterFragment) fragment).onNoteDeleted(noteDeleteEvent);
        }
    }

    /**
     * Same routing as onNoteDeleted, but the recording panel is also closed afterwards.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoteSaved(NoteSaveEvent noteSaveEvent) {
        BaseFragment fragment = this.pagerAdapter.getCurrentFragment();
        if (fragment instanceof ReadChapterFragment) {
            ((ReadChapterFragment) fragment).onNoteSaved(noteSaveEvent);
        }
        stopRecording();
    }

    @Override
    public void onSpacingChanged() {
        refreshFragments();
    }

    @Override
    public void onTypefaceChanged() {
        refreshFragments();
    }

    @Override // com.selravel.base.BaseFragment
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onPanelDismissed() {

    }

    /**
     * Marks the current chapter as read and opens the result screen with the number of marked
     * chapters plus one, counted before this mark is stored. It then moves the stored position
     * forward one chapter, or to chapter 0 of the next book. On the last chapter of the last book
     * it stays on this chapter and only the verse index is reset. The pager itself moves when
     * request 1025 comes back.
     */
    @Override
    public void onReset() {
        if (isAdded()) {
            long chapterCount = MarkDbUtils.countChapterMarks();
            Intent intent = new Intent(getActivity(), ResultActivity.class);
            intent.putExtra("from", "from_bible_read");
            // With 4 chapters already marked, the count is read before markChapter below, so
            // "data" carries "5".
            intent.putExtra("data", String.valueOf(chapterCount + 1));
            // Its result arrives only after this method returns, so onActivityResult for 1025 sees
            // the advanced position stored below.
            startActivityForResult(intent, 1025);
            MarkDbUtils.markChapter(bookIndex, chapterIndex);
            // The shown chapter may have come from the extras and not be stored yet, so it is
            // stored first and the move below starts from it.
            BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).setBookIndex(bookIndex);
            BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).setChapterIndex(chapterIndex);
            // In a 50-chapter book, chapterIndex 48 advances to 49. chapterIndex 49 fails 50 > 50
            // and moves to chapter 0 of the next book, provided bookIndex + 1 is below the book
            // count.
            if (BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).getBook(bookIndex).getChapters().size() > chapterIndex + 1) {
                BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).setChapterIndex(chapterIndex + 1);
            } else if (bookIndex + 1 < BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).getBible().getBooks().size()) {
                BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).setBookIndex(bookIndex + 1);
                BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).setChapterIndex(0);
            }
            BibleManager.getInstance(AppApplication.getInstance().getApplicationContext()).setVerseIndex(0);
        }
    }

}
