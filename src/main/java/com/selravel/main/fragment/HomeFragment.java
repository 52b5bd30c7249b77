package com.selravel.main.fragment;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selravel.AppApplication;
import com.selravel.base.BaseFragment;
import com.selravel.kjv.BibleBooks;
import com.selravel.kjv.read.settings.MarkDbUtils;
import com.selravel.main.adapter.HomeAdapter;
import com.selravel.manger.BibleManager;
import com.selravel.manger.ad.AdCallback;
import com.selravel.manger.ad.AdLoader;
import com.selravel.mode.bean.KeyValue;
import com.selravel.mode.bean.Pair;
import com.selravel.mode.bean.RangeOptions;
import com.selravel.mode.bean.ReservedOne;
import com.selravel.mode.bean.ReservedThree;
import com.selravel.mode.bean.ReservedTwo;
import com.selravel.mode.bean.Waveform;
import com.selravel.mode.common.Size;
import com.selravel.quiz.model.QuizQuestion;
import com.selravel.quiz.progress.QuizStatus;
import com.selravel.utils.DataAssetLoader;
import com.selravel.utils.DateUtils;
import com.selravel.utils.LanguageHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import kjv.offline.holy.bible.king.james.R;

/**
 * Home tab: a list of cards drawn by HomeAdapter. From the top: today's verse (when the daily
 * verses have one for today), search, reading progress, quiz results, listen, the ad slot (once
 * an ad has loaded) and the footer. The cards are rebuilt each time the tab resumes, so progress
 * made on other screens shows on return.
 */
public class HomeFragment extends BaseFragment {
    private final List<Object> items = new ArrayList<>();
    private HomeAdapter<Object> adapter;
    private KeyValue adItem;
    private AdLoader adLoader;
    /** The counts the quiz overview posted when it last closed. */
    private Pair quizCounts;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rc_home);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new HomeAdapter<>(getActivity(), items);
        recyclerView.setAdapter(adapter);
        adLoader = new AdLoader("MAIN_PAGE", new HomeAdListener());
        adLoader.start(getActivity());
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuizClosed(Size size) {
        quizCounts = new Pair(size.getRight(), size.getWrong());
        refreshCards();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCards();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (adLoader != null) {
            adLoader.destroy();
        }
        super.onDestroy();
    }

    private void refreshCards() {
        if (adapter == null) {
            return;
        }
        items.clear();
        Waveform todayVerse = findTodayVerse();
        if (todayVerse != null) {
            items.add(todayVerse);
        }
        items.add(new ReservedOne());
        items.add(readingProgress());
        items.add(quizCounts != null ? quizCounts : quizResults());
        items.add(new ReservedThree());
        if (adItem != null) {
            items.add(adItem);
        }
        items.add(new ReservedTwo());
        adapter.notifyDataSetChanged();
    }

    /** The daily verse dated today, or null when the daily verses have none (or none could be read). */
    private Waveform findTodayVerse() {
        ArrayList<Object> verses = AppApplication.dailyVerseList;
        if (verses == null || verses.size() <= 0) {
            verses = DataAssetLoader.loadDailyVerses(getActivity());
            AppApplication.dailyVerseList = verses;
        }
        String today = DateUtils.formatShortDate(System.currentTimeMillis());
        for (Object item : verses) {
            if (item instanceof Waveform && today.equals(DateUtils.formatShortDate(((Waveform) item).getTimestamp()))) {
                return (Waveform) item;
            }
        }
        return null;
    }

    /** Chapters marked read per testament, of all its chapters, and the chapter last opened. */
    private RangeOptions readingProgress() {
        BibleManager bibleManager = BibleManager.getInstance(getActivity());
        int oldChapters = 0;
        int newChapters = 0;
        for (int book = 0; book < BibleBooks.getBookCount(); book++) {
            if (bibleManager.getTestamentIndex(book) == 0) {
                oldChapters += BibleBooks.getChapterCount(book);
            } else {
                newChapters += BibleBooks.getChapterCount(book);
            }
        }
        RangeOptions options = new RangeOptions();
        options.setNewTestamentRead(MarkDbUtils.countNewTestamentMarks());
        options.setNewTestamentTotal(newChapters);
        options.setOldTestamentRead(MarkDbUtils.countOldTestamentMarks());
        options.setOldTestamentTotal(oldChapters);
        options.setName(bibleManager.formatReference(bibleManager.getBookIndex(), bibleManager.getChapterIndex()));
        return options;
    }

    /** Questions answered right and wrong in the current language. */
    private Pair quizResults() {
        String language = LanguageHelper.isPortuguese() ? "pt" : "";
        int right = 0;
        int wrong = 0;
        List<QuizQuestion> questions = DataAssetLoader.loadQuizzes(getActivity());
        if (questions != null) {
            for (QuizQuestion question : questions) {
                if (QuizStatus.isRight(question.getId(), language)) {
                    right++;
                } else if (QuizStatus.isWrong(question.getId(), language)) {
                    wrong++;
                }
            }
        }
        return new Pair(right, wrong);
    }

    /** Keeps the first ad loaded for the home page and shows it in the ad slot. */
    private class HomeAdListener extends AdCallback {
        @Override
        protected void onAdLoaded(String floor, Object ad, String placementId) {
            if (ad == null || !isActive()) {
                return;
            }
            adItem = new KeyValue();
            adItem.setLabel(placementId);
            adItem.setValue(ad);
            refreshCards();
        }

        @Override
        protected void onAllFailed() {
        }
    }
}
