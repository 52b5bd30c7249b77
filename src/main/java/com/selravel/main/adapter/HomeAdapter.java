/*
 * Feeds the home screen's RecyclerView with a mix of cards: a daily verse, search, offline reading
 * progress, quiz score, listening, a footer and ad slots. getItemViewType maps the class of each
 * item to an int type. onCreateViewHolder inflates the card layout and holder for that type.
 * onBindViewHolder casts the item back to its class, fills the holder and wires buttons that start
 * other activities. Items and context come from BaseCardAdapter through init, and any type not
 * matched here falls back to the base class.
 */
package com.selravel.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.selravel.kjv.read.ReadMainActivity;
import com.selravel.kjv.read.ReadMarkActivity;
import com.selravel.kjv.read.listen.ListenActivity;
import com.selravel.kjv.search.QuickLocateActivity;
import com.selravel.main.activity.DailyHistoryActivity;
import com.selravel.main.activity.SearchActivity;
import com.selravel.main.adapter.base.BaseCardAdapter;
import com.selravel.main.adapter.base.BaseCardViewHolder;
import com.selravel.manger.AdSettings;
import com.selravel.manger.BibleManager;
import com.selravel.manger.ad.AdViewBinder;
import com.selravel.mode.bean.KeyValue;
import com.selravel.mode.bean.Pair;
import com.selravel.mode.bean.RangeOptions;
import com.selravel.mode.bean.ReservedOne;
import com.selravel.mode.bean.ReservedThree;
import com.selravel.mode.bean.ReservedTwo;
import com.selravel.mode.bean.Waveform;
import com.selravel.quiz.activity.QuizOverviewActivity;
import com.selravel.quiz.progress.QuizStatus;
import com.selravel.utils.AnalyticsTracker;
import com.selravel.utils.prefs.SharedPrefs;
import com.selravel.view.ImpressionTracker;
import com.selravel.view.SuperCircleView;

import java.util.List;

import kjv.offline.holy.bible.king.james.R;

/**
 * T is only the element type of the list passed in; items are read back as Object and told apart
 * with instanceof, so the list may hold any mix of card classes.
 */
public class HomeAdapter<T> extends BaseCardAdapter {
    /**
     * Set to 6 in the constructor. Like the fixed constants below, it must differ from the other
     * types and from the base class's types, because onCreateViewHolder tests them in order and
     * the first equal value wins.
     */
    private final int footerType;
    private final int searchType = 5;
    private final int offlineType = 7;
    private final int quizType = 8;
    private final int listenType = 9;

    /**
     * Hands both arguments to the base class's init, which supplies the context and items fields
     * used below, since neither is declared in this class.
     */
    public HomeAdapter(Context context, List<T> data) {
        this.footerType = 6;
        init(context, data);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the class of the item picks the card; the position is used just to fetch it, and
        // items of any other class are typed by the base class.
        Object object = items.get(position);
        if (object instanceof Waveform) {
            return viewTypeVerse;
        } else if (object instanceof ReservedTwo) {
            return footerType;
        } else if (object instanceof ReservedOne) {
            return searchType;
        } else if (object instanceof RangeOptions) {
            return offlineType;
        } else if (object instanceof Pair) {
            return quizType;
        } else if (object instanceof ReservedThree) {
            return listenType;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent,
            int viewType) {

        // Each branch inflates with attachToRoot false, so the parent's layout params apply and
        // RecyclerView does the attaching. viewTypeVerse is inherited, and every other type is
        // built by the base class.
        if (viewType == footerType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_footer, parent, false);
            return new HomeFooterViewHolder(view);
        } else if (viewType == viewTypeVerse) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_home_card_verse, parent, false);
            return new HomeVerseViewHolder(view);
        } else if (viewType == searchType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_home_card_search, parent, false);
            return new HomeSearchViewHolder(view);
        } else if (viewType == offlineType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_home_card_offline_bible, parent, false);
            return new HomeOfflineViewHolder(view);
        } else if (viewType == quizType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_home_card_quiz, parent, false);
            return new HomeQuizViewHolder(view);
        } else if (viewType == listenType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_home_listen, parent, false);
            return new HomeListenViewHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Reads the holder's own position through getAdapterPosition() rather than the position
        // argument, so the item fetched follows the holder.
        Object originItem = items.get(holder.getAdapterPosition());
        // Each branch sets its click listeners again on every bind, replacing those left by the
        // previous item when a holder is recycled.
        if (holder instanceof HomeVerseViewHolder) {
            // Verse card expects Waveform, where getBookIndex() is passed as the book index,
            // getChapterIndex() as the chapter and getVerseIndexes() as verse numbers.
            final Waveform dailyVerse = (Waveform) originItem;
            HomeVerseViewHolder holder1 = (HomeVerseViewHolder) holder;
            // titleText, versesText and headerText are inherited from BaseCardViewHolder.
            holder1.titleText.setText(dailyVerse.getTitle());
            StringBuilder builder = new StringBuilder();
            int[] verses = dailyVerse.getVerseIndexes();
            // Verses are joined by newlines; an empty verse index array leaves the text empty.
            for (int i = 0; i < verses.length; i++) {
                if (i > 0) {
                    builder.append("\n");
                }
                // Each verse is looked up separately through getVerseDetail with the same book and
                // chapter, and only its text is kept.
                builder.append(BibleManager.getInstance(context)
                        .getVerseDetail(dailyVerse.getBookIndex(), dailyVerse.getChapterIndex(), verses[i]).getText());
            }
            holder1.versesText.setText(builder);
            holder1.headerText.setText(context.getString(R.string.verse_of_today));
            holder1.viewAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DailyHistoryActivity.class);
                    AnalyticsTracker.logHomeCardClick("Verse");
                    context.startActivity(intent);
                }
            });
            holder1.goLocateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ReadMarkActivity.class);
                    // The extras carry the same book, chapter and whole verse index array the card
                    // shows, so ReadMarkActivity receives an int[] under verse_index rather than a
                    // single verse.
                    intent.putExtra("book_index", dailyVerse.getBookIndex());
                    intent.putExtra("chapter_index", dailyVerse.getChapterIndex());
                    intent.putExtra("verse_index", dailyVerse.getVerseIndexes());
                    context.startActivity(intent);
                }
            });
        } else if (holder instanceof HomeSearchViewHolder) {
            HomeSearchViewHolder holder1 = (HomeSearchViewHolder) holder;
            // searchButton comes from BaseCardViewHolder; this card binds nothing but the click.
            holder1.searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SearchActivity.class);
                    context.startActivity(intent);
                }
            });
        } else if (holder instanceof HomeOfflineViewHolder) {
            RangeOptions options = (RangeOptions) originItem;
            HomeOfflineViewHolder holder1 = (HomeOfflineViewHolder) holder;
            // The New Testament pair fills newTestamentsText and the Old Testament pair fills
            // oldTestamentsText.
            int newMarks = options.getNewTestamentRead();
            int oldMarks = options.getOldTestamentRead();
            String lastRead = options.getName();
            // The same format string takes a read count and then a total, for example 5 and 27 for
            // the New Testament.
            String newTestamentText = context.getResources().getString(R.string.home_card_offline_mark_read, newMarks, options.getNewTestamentTotal());
            holder1.newTestamentsText.setText(newTestamentText);
            String oldTestamentText = context.getResources().getString(R.string.home_card_offline_mark_read, oldMarks, options.getOldTestamentTotal());
            holder1.oldTestamentsText.setText(oldTestamentText);
            // Until the bible_readed flag is true, the name from getName is ignored and the card
            // shows the no-record text with a start label. Once the flag is set, the name and a
            // continue label are shown.
            if (!SharedPrefs.getInstance().getBoolean("bible_readed", false)) {
                holder1.lastReadText.setText(context.getResources().getString(R.string.no_record));
                holder1.startButton.setText(context.getResources().getString(R.string.plan_btn_start));
            } else {
                holder1.lastReadText.setText(lastRead);
                holder1.startButton.setText(context.getResources().getString(R.string.btn_continue));
            }
            holder1.startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ReadMainActivity.class);
                    context.startActivity(intent);
                }
            });
            holder1.locateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, QuickLocateActivity.class);
                    context.startActivity(intent);
                }
            });
        } else if (holder instanceof HomeQuizViewHolder) {
            Pair pair = (Pair) originItem;
            HomeQuizViewHolder holder1 = (HomeQuizViewHolder) holder;
            int right = pair.getRight();
            int wrong = pair.getWrong();
            // With no answers the divisor would be zero, so -1 is passed to SuperCircleView
            // instead of a percentage.
            if (right == 0 && wrong == 0) {
                holder1.circleView.setProgress(-1, holder1.circleViewText);
            } else {
                // Integer division truncates: 2 right and 1 wrong gives 200 / 3 = 66.
                int percent = right * 100 / (wrong + right);
                holder1.circleView.setProgress(percent, holder1.circleViewText);
            }
            // Appending an empty string turns the ints into text; passing the int alone would make
            // setText treat it as a string resource id.
            holder1.rightText.setText(right + "");
            holder1.wrongText.setText(wrong + "");
            holder1.challengeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, QuizOverviewActivity.class);
                    context.startActivity(intent);
                }
            });

            holder1.startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, QuizOverviewActivity.class);
                    context.startActivity(intent);
                }
            });
            // QuizStatus alone decides which layout shows; the counts and percentage above are
            // written either way.
            if (QuizStatus.isAnswered()) {
                holder1.noAnswerLayout.setVisibility(View.GONE);
                holder1.answerLayout.setVisibility(View.VISIBLE);
            } else {
                holder1.noAnswerLayout.setVisibility(View.VISIBLE);
                holder1.answerLayout.setVisibility(View.GONE);
            }
        } else if (holder instanceof AdViewHolder) {
            // An ad slot's item is a KeyValue whose value is the loaded ad object and whose label
            // goes to the Facebook binder. A null item leaves the holder showing whatever it had
            // before.
            final FrameLayout adContainer = ((AdViewHolder) holder).adContainer;
            final KeyValue keyValue = (KeyValue) originItem;
            if (keyValue != null) {
                try {
                    // Clearing first drops the views a recycled holder kept from an earlier ad, so
                    // ads do not stack in one slot.
                    adContainer.removeAllViews();
                    adContainer.setVisibility(View.VISIBLE);
                    // A banner AdView is added as is. A Facebook NativeAd is bound into an
                    // inflated layout inside a NativeAdLayout. A Google UnifiedNativeAd is bound
                    // into a UnifiedNativeAdView. A value of any other kind leaves the container
                    // empty but visible.
                    if (keyValue.getValue() instanceof AdView) {
                        adContainer.addView((View) keyValue.getValue());
                    } else if (keyValue.getValue() instanceof NativeAd) {

                        AdViewBinder binder = new AdViewBinder();
                        ViewGroup layoutView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.fb_ad_history_detail, null);
                        ((NativeAd) keyValue.getValue()).setAdListener(new NativeAdListener() {
                            @Override
                            public void onError(Ad ad, AdError adError) {

                            }

                            @Override
                            public void onAdLoaded(Ad ad) {

                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                long clickCoverInterval = AdSettings.getInstance().getBackCoverInterval("MAIN_PAGE");
                                // A zero or negative interval from AdSettings turns the follow-up
                                // float ad off.
                                if (clickCoverInterval > 0) {
                                    ImpressionTracker.showFloatAd(clickCoverInterval, "MAIN_PAGE");
                                }

                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                                // Lay a clickable transparent view over the ad for a configured time
                                final View coverView = new View(adContainer.getContext());
                                coverView.setBackgroundColor(Color.TRANSPARENT);
                                coverView.setClickable(true);
                                // Added last, the cover sits on top of the ad at the container's
                                // current size, and because it is clickable it takes the touches
                                // meant for the ad until it is removed.
                                adContainer.addView(coverView, new LinearLayout.LayoutParams(adContainer.getWidth(), adContainer.getHeight()));

                                // The delay is the MAIN_PAGE impression cover interval from
                                // AdSettings, in milliseconds; the runnable hides the cover and
                                // then takes it out of the container.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        coverView.setVisibility(View.GONE);
                                        adContainer.removeView(coverView);
                                    }
                                }, AdSettings.getInstance().getImpressionCoverInterval("MAIN_PAGE"));
                            }

                            @Override
                            public void onMediaDownloaded(Ad ad) {

                            }
                        });
                        NativeAdLayout nativeAdLayout = new NativeAdLayout(context);
                        // The binder fills layoutView with the ad's content and the KeyValue label
                        // before it is wrapped in the NativeAdLayout and added.
                        binder.showNativeAd((NativeAd) keyValue.getValue(), nativeAdLayout, layoutView, keyValue.getLabel());
                        nativeAdLayout.addView(layoutView);
                        adContainer.addView(nativeAdLayout);

                    } else {
                        if (keyValue.getValue() instanceof UnifiedNativeAd) {

                            AdViewBinder binder = new AdViewBinder();
                            UnifiedNativeAdView layout = (UnifiedNativeAdView) LayoutInflater.from(context).inflate(R.layout.admob_ad_history_detail, null);
                            binder.populateGoogleAd((UnifiedNativeAd) keyValue.getValue(), layout);
                            adContainer.addView(layout);
                            // The return below skips the background reset after the branches. So
                            // this branch and the branch for unmatched values keep a background,
                            // while the AdView and NativeAd branches clear it.
                            adContainer.setBackgroundResource(R.drawable.shadow_card);
                        }
                        return;
                    }
                    adContainer.setBackground(null);

                } catch (Exception e) {
                    // Any exception while building the ad is printed and swallowed, leaving the
                    // container as far as it got instead of failing the bind.
                    e.printStackTrace();
                }
            }
        } else if (holder instanceof HomeListenViewHolder) {
            HomeListenViewHolder holder1 = (HomeListenViewHolder) holder;
            // is_had_play starts false, so the button reads start until the first tap. The click
            // stores true before launching ListenActivity, and the label changes on the next bind.
            boolean isHadPlay = SharedPrefs.getInstance().getBoolean("is_had_play", false);
            if (isHadPlay) {
                holder1.playButton.setText(R.string.btn_continue);
            } else {
                holder1.playButton.setText(R.string.plan_btn_start);
            }
            holder1.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPrefs.getInstance().putBoolean("is_had_play", true);
                    Intent intent = new Intent(context, ListenActivity.class);
                    intent.putExtra("turn_channel", 0);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Declares no views; the searchButton used in binding is inherited from BaseCardViewHolder.
     */
    public static class HomeSearchViewHolder extends BaseCardViewHolder {
        HomeSearchViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HomeListenViewHolder extends RecyclerView.ViewHolder {
        public TextView contentText;
        public TextView playButton;

        HomeListenViewHolder(View itemView) {
            super(itemView);

            contentText = itemView.findViewById(R.id.tv_content);
            playButton = itemView.findViewById(R.id.btn_play);
        }
    }

    public static class HomeOfflineViewHolder extends RecyclerView.ViewHolder {
        public TextView newTestamentsText;
        public TextView oldTestamentsText;
        public TextView lastReadText;
        public TextView startButton;
        public TextView locateButton;

        HomeOfflineViewHolder(View itemView) {
            super(itemView);
            oldTestamentsText = itemView.findViewById(R.id.tv_old_testaments);
            newTestamentsText = itemView.findViewById(R.id.tv_new_testaments);
            lastReadText = itemView.findViewById(R.id.tv_last_read);
            startButton = itemView.findViewById(R.id.btn_start);
            locateButton = itemView.findViewById(R.id.btn_go_locate);
        }
    }

    /**
     * circleViewText is handed to SuperCircleView.setProgress along with the value, and the two
     * layouts are toggled by QuizStatus in onBindViewHolder.
     */
    public static class HomeQuizViewHolder extends RecyclerView.ViewHolder {
        public TextView circleViewText;
        public TextView rightText;
        public TextView wrongText;
        public SuperCircleView circleView;
        public TextView challengeButton;
        public TextView startButton;
        public View noAnswerLayout;
        public View answerLayout;

        HomeQuizViewHolder(View itemView) {
            super(itemView);
            circleViewText = itemView.findViewById(R.id.circle_view_txt);
            rightText = itemView.findViewById(R.id.txt_right);
            wrongText = itemView.findViewById(R.id.txt_wrong);
            circleView = itemView.findViewById(R.id.circle_view);
            challengeButton = itemView.findViewById(R.id.bt_challenge_now);
            startButton = itemView.findViewById(R.id.card_quiz_start);
            answerLayout = itemView.findViewById(R.id.quiz_answer_layout);
            noAnswerLayout = itemView.findViewById(R.id.no_answered_layout);
        }
    }

    /**
     * Holds no views, and onBindViewHolder has no branch for it, so the footer layout is shown as
     * inflated.
     */
    public static class HomeFooterViewHolder extends RecyclerView.ViewHolder {

        HomeFooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adds the verse card's two buttons; its title, verse and header texts come from
     * BaseCardViewHolder.
     */
    public static class HomeVerseViewHolder extends BaseCardViewHolder {
        public TextView viewAllButton;
        public TextView goLocateButton;

        HomeVerseViewHolder(View itemView) {
            super(itemView);
            viewAllButton = itemView.findViewById(R.id.btn_bible_view_all);
            goLocateButton = itemView.findViewById(R.id.btn_bible_go_locate);
        }
    }
}
