package com.selravel.quiz.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.selravel.AppApplication;
import com.selravel.base.BaseActivity;
import com.selravel.event.QuizResetEvent;
import com.selravel.kjv.BibleBooks;
import com.selravel.manger.AdSettings;
import com.selravel.manger.ad.AdCallback;
import com.selravel.manger.ad.AdLoader;
import com.selravel.manger.ad.InterstitialCallback;
import com.selravel.manger.ad.InterstitialLoader;
import com.selravel.quiz.dialog.ConfirmDialog;
import com.selravel.quiz.dialog.LoadingDialog;
import com.selravel.quiz.dialog.QuizDialog;
import com.selravel.quiz.dialog.RoundResultDialog;
import com.selravel.quiz.dialog.StopChallengeDialog;
import com.selravel.quiz.model.QuizItemViews;
import com.selravel.quiz.model.QuizOption;
import com.selravel.quiz.model.QuizQuestion;
import com.selravel.quiz.progress.QuizStatus;
import com.selravel.utils.AnalyticsTracker;
import com.selravel.utils.LanguageHelper;
import com.selravel.utils.display.DisplayUtils;
import com.selravel.utils.prefs.SharedPrefs;
import com.selravel.view.BubbleRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

import kjv.offline.holy.bible.king.james.R;

/**
 * Reads its level and language from the launching intent extras quiz_level_key and quiz_language;
 * showWrongReviewDialog relaunches this same activity with quiz_level_key -1 for review.
 */
public class QuizActivity extends BaseActivity {

    private TextView nextButton;
    private TextView frontTitle;
    private TextView frontIndex;
    private TextView backTitle;
    private TextView backIndex;
    private TextView frontOptionA;
    private TextView frontOptionB;
    private TextView frontOptionC;
    private TextView frontOptionD;
    private TextView backOptionA;
    private TextView backOptionB;
    private TextView backOptionC;
    private TextView backOptionD;
    private View frontLayoutA;
    private View frontLayoutB;
    private View frontLayoutC;
    private View frontLayoutD;
    private View backLayoutA;
    private View backLayoutB;
    private View backLayoutC;
    private View backLayoutD;
    /**
     * frontCard and backCard each hold their own inflated copy of layout_quiz_card; every field
     * below with a front or back prefix points into one of those copies.
     */
    private RelativeLayout frontCard;
    private RelativeLayout backCard;
    private TextView frontStatusA;
    private TextView frontStatusB;
    private TextView frontStatusC;
    private TextView frontStatusD;
    private TextView backStatusA;
    private TextView backStatusB;
    private TextView backStatusC;
    private TextView backStatusD;
    private View detailLayout;
    private TextView explanationText;
    private TextView referenceText;

    /**
     * 1-based position within the current round, compared against AdSettings' round size in
     * advanceQuestion and reset to 1 when a round ends.
     */
    private int questionNumber = 1;
    /**
     * Counts for the current round only; they are handed to the result and stop dialogs and set
     * back to 0 once a round-end dialog is shown.
     */
    private int correctCount = 0;
    private int wrongCount = 0;
    /**
     * Set by the result dialog: true means go on to the next round after any interstitial, false
     * means finish the activity.
     */
    private boolean continueOnDone = false;
    /**
     * Total shown after the question index; lowered to the number of questions left when fewer
     * remain than one round holds.
     */
    private int quizCount = 10;
    /**
     * Lets setQuestions adjust quizCount only on the very first load; later adjustments happen in
     * the round-end dialogs.
     */
    private boolean firstLoad = true;
    /**
     * 1 to 5 pick a difficulty, -1 selects review of wrong answers, and any other value loads
     * every question.
     */
    private int levelKey;
    private String language;
    /**
     * The list most recently passed to setQuestions, already filtered; outside review mode,
     * answered questions are also removed from it in onAnswerSelected.
     */
    private List<QuizQuestion> questionList;
    /**
     * Review-mode queue whose head is always the current question; it is null outside review mode.
     */
    public List<QuizQuestion> reviewList;
    private QuizQuestion currentQuestion;
    /**
     * Points at the option and status views of the correct answer on the card being shown, so
     * onAnswerSelected can mark it.
     */
    private QuizItemViews correctViews;
    /**
     * Number of loaded rewarded ads so far; a new hint ad is only requested while this is below
     * getQuizRewardAdTimes.
     */
    private int hintRewardCount = 0;
    private boolean hintVisible = false;
    /**
     * questionNumber at which the hint was last used; a newly loaded hint ad is not offered again
     * on that same question.
     */
    private int hintQuestionNumber = -1;
    /**
     * Book, chapter and verse come from parseReference: the book as its index, chapter and verse
     * 1-based as written in the reference; -1 means they could not be parsed.
     */
    private int chapterNumber = -1;
    private int bookIndex = -1;
    private int verseNumber = -1;

    private LinearLayout hintLayout;
    /**
     * Held as Object because ResultAdListener.onAdLoaded receives it untyped;
     * showResultAdOrContinue checks for InterstitialAd before showing.
     */
    private Object resultAd;
    private InterstitialLoader resultLoader;
    private AdLoader hintAdLoader;
    private HintAdListener hintListener;
    /**
     * Flags shared between HintAdListener and onResume: adDismissed records that the rewarded ad
     * closed, adRewarded that a reward arrived, closeDeferred that a click moved the close
     * handling to onResume.
     */
    public boolean adDismissed;
    public boolean adRewarded;
    public boolean closeDeferred;
    private RewardedVideoAd rewardedAd;
    private BubbleRelativeLayout hintBubble;

    private QuizDialog quizDialog;

    /**
     * answerable accepts only the first option tap per question; advanceable blocks Next while an
     * advance runs. setQuestions sets both true again.
     */
    private boolean answerable;
    private boolean advanceable;
    /**
     * Persisted flag so the hint bubble appears only once across launches.
     */
    private boolean hintShown;
    /**
     * 1 means the front card is showing, 2 the back card; flipCards toggles it before refreshing,
     * so the refresh writes into the card sliding in.
     */
    private int cardMode = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_quiz_layout;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // A missing extra leaves language null; later checks use TextUtils.isEmpty, so null and
        // empty both mean the explanation and reference are shown.
        language = getIntent().getStringExtra("quiz_language");
        levelKey = getIntent().getIntExtra("quiz_level_key", 0);
        // reviewList exists only in review mode; the code that uses it checks levelKey or null
        // first.
        if (levelKey == -1) {
            reviewList = new ArrayList<>();
        }
        AnalyticsTracker.logQuizCategory(levelKey);
    }

    @Override
    public void initView(View rootView) {
        rootView.findViewById(R.id.btn_quiz_close).setOnClickListener(this);
        nextButton = rootView.findViewById(R.id.tv_next);
        nextButton.setOnClickListener(this);
        nextButton.setVisibility(View.GONE);
        frontCard = rootView.findViewById(R.id.quiz_card1);
        backCard = rootView.findViewById(R.id.quiz_card2);
        // Both cards inflate the same layout, so their option views share ids; onClick and
        // onAnswerSelected tell the cards apart by cardMode, not by id.
        View frontView = View.inflate(this, R.layout.layout_quiz_card, frontCard);
        bindFrontCard(frontView);
        View backView = View.inflate(this, R.layout.layout_quiz_card, backCard);
        bindBackCard(backView);
        detailLayout = rootView.findViewById(R.id.layout_show_detail);
        // Explanation and reference stay hidden until an answer is picked.
        detailLayout.setVisibility(View.GONE);
        explanationText = rootView.findViewById(R.id.tv_explanation);
        referenceText = rootView.findViewById(R.id.tv_reference);
        hintBubble = findViewById(R.id.brlBackground);
        hintLayout = findViewById(R.id.quiz_hint);
        hintBubble.setArrow(BubbleRelativeLayout.ArrowPosition.BOTTOM, DisplayUtils.dpToPx(170.0f));
        hintBubble.setOnClickListener(this);
        hintLayout.setOnClickListener(this);
    }

    /**
     * Caches the front card's views and sends its four option taps to onClick; bindBackCard does
     * the same for the back card.
     */
    private void bindFrontCard(View cardView) {
        frontTitle = cardView.findViewById(R.id.tv_quiz_title);
        frontIndex = cardView.findViewById(R.id.tv_question_index);
        frontOptionA = cardView.findViewById(R.id.tv_answer_a);
        frontOptionB = cardView.findViewById(R.id.tv_answer_b);
        frontOptionC = cardView.findViewById(R.id.tv_answer_c);
        frontOptionD = cardView.findViewById(R.id.tv_answer_d);
        frontLayoutA = cardView.findViewById(R.id.tv_answer_a_layout);
        frontLayoutB = cardView.findViewById(R.id.tv_answer_b_layout);
        frontLayoutC = cardView.findViewById(R.id.tv_answer_c_layout);
        frontLayoutD = cardView.findViewById(R.id.tv_answer_d_layout);
        frontStatusA = cardView.findViewById(R.id.tv_answer_a_status);
        frontStatusB = cardView.findViewById(R.id.tv_answer_b_status);
        frontStatusC = cardView.findViewById(R.id.tv_answer_c_status);
        frontStatusD = cardView.findViewById(R.id.tv_answer_d_status);
        frontLayoutA.setOnClickListener(this);
        frontLayoutB.setOnClickListener(this);
        frontLayoutC.setOnClickListener(this);
        frontLayoutD.setOnClickListener(this);
    }

    private void bindBackCard(View cardView) {
        backTitle = cardView.findViewById(R.id.tv_quiz_title);
        backIndex = cardView.findViewById(R.id.tv_question_index);
        backOptionA = cardView.findViewById(R.id.tv_answer_a);
        backOptionB = cardView.findViewById(R.id.tv_answer_b);
        backOptionC = cardView.findViewById(R.id.tv_answer_c);
        backOptionD = cardView.findViewById(R.id.tv_answer_d);
        backLayoutA = cardView.findViewById(R.id.tv_answer_a_layout);
        backLayoutB = cardView.findViewById(R.id.tv_answer_b_layout);
        backLayoutC = cardView.findViewById(R.id.tv_answer_c_layout);
        backLayoutD = cardView.findViewById(R.id.tv_answer_d_layout);
        backStatusA = cardView.findViewById(R.id.tv_answer_a_status);
        backStatusB = cardView.findViewById(R.id.tv_answer_b_status);
        backStatusC = cardView.findViewById(R.id.tv_answer_c_status);
        backStatusD = cardView.findViewById(R.id.tv_answer_d_status);
        backLayoutA.setOnClickListener(this);
        backLayoutB.setOnClickListener(this);
        backLayoutC.setOnClickListener(this);
        backLayoutD.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Answer taps from either card arrive with the same id, so each answer case picks the back
        // or front views by cardMode.
        switch (view.getId()) {
            case R.id.quiz_hint:
                // The hint only acts when a rewarded ad is held and loaded. Otherwise the tap does
                // nothing.
                if (rewardedAd != null && rewardedAd.isLoaded()) {
                    rewardedAd.show();
                    // adDismissed is cleared so only this showing's close counts, and
                    // hintQuestionNumber keeps HintAdListener from offering the hint again on this
                    // question.
                    adDismissed = false;
                    hintQuestionNumber = questionNumber;
                    hintBubble.setVisibility(View.GONE);
                    hintLayout.setVisibility(View.GONE);
                    hintVisible = false;
                }
                break;
            case R.id.tv_answer_b_layout:
                if (cardMode == 2) {
                    onAnswerSelected(backOptionB, backStatusB);
                    break;
                } else {
                    onAnswerSelected(frontOptionB, frontStatusB);
                    break;
                }
            case R.id.tv_answer_a_layout:
                if (cardMode == 2) {
                    onAnswerSelected(backOptionA, backStatusA);
                    break;
                } else {
                    onAnswerSelected(frontOptionA, frontStatusA);
                    break;
                }
            case R.id.tv_answer_d_layout:
                if (cardMode == 2) {
                    onAnswerSelected(backOptionD, backStatusD);
                    break;
                } else {
                    onAnswerSelected(frontOptionD, frontStatusD);
                    break;
                }
            case R.id.tv_answer_c_layout:
                if (cardMode == 2) {
                    onAnswerSelected(backOptionC, backStatusC);
                    break;
                } else {
                    onAnswerSelected(frontOptionC, frontStatusC);
                    break;
                }
            // Tapping the bubble only dismisses it; the hint button stays.
            case R.id.brlBackground:
                hintBubble.setVisibility(View.GONE);
                break;
            // The close button and the back key both go through the stop dialog rather than
            // closing at once.
            case R.id.btn_quiz_close:
                showExitDialog();
                break;
            case R.id.tv_next:
                onNextClicked();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    private void showExitDialog() {
        // Confirming finishes the activity; cancelling leaves the quiz where it was.
        StopChallengeDialog stopDialog = new StopChallengeDialog(this, correctCount, wrongCount);
        stopDialog.setListener(new QuizDialog.QuizDialogListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
        stopDialog.show();
    }

    /**
     * Fills the visible card with up to four options and records in correctViews the views for the
     * correct answer.
     */
    private void bindOptions() {
        if (currentQuestion == null) {
            return;
        }
        // This is the question's own list; the insert below works on a copy of it.
        List<QuizOption> options = currentQuestion.getOptions();
        if (options == null) {
            return;
        }
        // Three parallel lists indexed by slot, 0 to 3 for A to D, taken from the card cardMode
        // names.
        List<TextView> optionTextViews = new ArrayList<>();
        List<View> optionLayouts = new ArrayList<>();
        List<TextView> optionStatusViews = new ArrayList<>();
        if (cardMode == 2) {
            optionTextViews.add(backOptionA);
            optionTextViews.add(backOptionB);
            optionTextViews.add(backOptionC);
            optionTextViews.add(backOptionD);
            optionLayouts.add(backLayoutA);
            optionLayouts.add(backLayoutB);
            optionLayouts.add(backLayoutC);
            optionLayouts.add(backLayoutD);
            optionStatusViews.add(backStatusA);
            optionStatusViews.add(backStatusB);
            optionStatusViews.add(backStatusC);
            optionStatusViews.add(backStatusD);
        } else {
            optionTextViews.add(frontOptionA);
            optionTextViews.add(frontOptionB);
            optionTextViews.add(frontOptionC);
            optionTextViews.add(frontOptionD);
            optionLayouts.add(frontLayoutA);
            optionLayouts.add(frontLayoutB);
            optionLayouts.add(frontLayoutC);
            optionLayouts.add(frontLayoutD);
            optionStatusViews.add(frontStatusA);
            optionStatusViews.add(frontStatusB);
            optionStatusViews.add(frontStatusC);
            optionStatusViews.add(frontStatusD);
        }
        // One QuizItemViews is reused for every question; each call that finds a correct option
        // overwrites its label and views.
        if (correctViews == null) {
            correctViews = new QuizItemViews();
        }
        QuizOption correctOption = null;
        // If more than one option has correct set to 1, the last one found decides correctViews.
        for (int i = 0; i < options.size(); i++) {
            QuizOption option = options.get(i);
            if (option.getCorrect() == 1) {
                correctViews.setLabel(option.getValue());
                // A correct option beyond the four visible slots is moved into the first slot
                if (i >= 4) {
                    if (cardMode == 2) {
                        correctViews.setOptionView(backOptionA);
                        correctViews.setStatusView(backStatusA);
                    } else {
                        correctViews.setOptionView(frontOptionA);
                        correctViews.setStatusView(frontStatusA);
                    }
                    correctOption = option;
                } else {
                    correctViews.setOptionView(optionTextViews.get(i));
                    correctViews.setStatusView(optionStatusViews.get(i));
                }
            }
        }
        if (correctOption != null) {
            // The correct option is listed twice in the copy only, so later calls on the same
            // question see the stored list. Example: six options with the answer at index 5 give
            // seven, and slot A shows the answer while B to D show the former options 0 to 2.
            options = new ArrayList<>(options);
            options.add(0, correctOption);
        }
        // Slot i gets option i of the possibly extended copy, trimmed; only the first four are
        // shown.
        for (int i = 0; i < options.size() && i < 4; i++) {
            View layout = optionLayouts.get(i);
            layout.setVisibility(View.VISIBLE);
            TextView textView = optionTextViews.get(i);
            textView.setText(options.get(i).getValue().trim());
        }
        // Hides slots left over when there are fewer than four options, e.g. with two options
        // slots C and D are hidden; the loop above re-shows any slot that is used again.
        for (int i = options.size(); i < 4; i++) {
            optionLayouts.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * Undoes the colors and icons onAnswerSelected put on the visible card and restores the
     * letters A to D; refreshCards runs it after bindOptions for the incoming card.
     */
    private void resetOptionStyles() {
        if (cardMode == 2) {
            backOptionA.setTextColor(getResources().getColor(R.color.text_normal_color));
            backOptionB.setTextColor(getResources().getColor(R.color.text_normal_color));
            backOptionC.setTextColor(getResources().getColor(R.color.text_normal_color));
            backOptionD.setTextColor(getResources().getColor(R.color.text_normal_color));
            backStatusA.setBackground(getResources().getDrawable(R.drawable.oval_orange));
            backStatusB.setBackground(getResources().getDrawable(R.drawable.oval_orange));
            backStatusC.setBackground(getResources().getDrawable(R.drawable.oval_orange));
            backStatusD.setBackground(getResources().getDrawable(R.drawable.oval_orange));
            backStatusA.setText("A");
            backStatusB.setText("B");
            backStatusC.setText("C");
            backStatusD.setText("D");
        } else {
            frontOptionA.setTextColor(getResources().getColor(R.color.text_normal_color));
            frontOptionB.setTextColor(getResources().getColor(R.color.text_normal_color));
            frontOptionC.setTextColor(getResources().getColor(R.color.text_normal_color));
            frontOptionD.setTextColor(getResources().getColor(R.color.text_normal_color));
            frontStatusA.setBackground(getResources().getDrawable(R.drawable.oval_orange));
            frontStatusB.setBackground(getResources().getDrawable(R.drawable.oval_orange));
            frontStatusC.setBackground(getResources().getDrawable(R.drawable.oval_orange));
            frontStatusD.setBackground(getResources().getDrawable(R.drawable.oval_orange));
            frontStatusA.setText("A");
            frontStatusB.setText("B");
            frontStatusC.setText("C");
            frontStatusD.setText("D");
        }
    }

    /**
     * Picks the question source for a level; setQuestions then filters it, picks the current
     * question and fills the visible card's title.
     */
    private void loadQuizList(int level) {
        List<QuizQuestion> questions;
        switch (level) {
            default:
                questions = QuizOverviewActivity.getAllQuizzes();
                break;
            case 1:
                questions = QuizOverviewActivity.getDifficulty1Quizzes();
                break;
            case 2:
                questions = QuizOverviewActivity.getDifficulty2Quizzes();
                break;
            case 3:
                questions = QuizOverviewActivity.getDifficulty3Quizzes();
                break;
            case 4:
                questions = QuizOverviewActivity.getDifficulty4Quizzes();
                break;
            case 5:
                questions = QuizOverviewActivity.getDifficulty5Quizzes();
                break;
            case -1:
                questions = QuizOverviewActivity.getWrongQuizzes();
                break;
        }
        setQuestions(questions);
    }

    /**
     * Scores one tap: the correct slot is always marked green with a check, a wrong pick is also
     * marked red with a cross, and the outcome is stored in QuizStatus and the overview's lists.
     */
    private void onAnswerSelected(TextView optionView, TextView statusView) {
        if (!answerable) {
            return;
        }
        answerable = false;
        nextButton.setVisibility(View.VISIBLE);
        // Details are only shown when no language is set, matching setQuestions, which only fills
        // them in that case.
        if (!TextUtils.isEmpty(language)) {
            detailLayout.setVisibility(View.GONE);
        } else {
            detailLayout.setVisibility(View.VISIBLE);
        }
        if (correctViews != null) {
            correctViews.getOptionView().setTextColor(getResources().getColor(R.color.quiz_green));
            correctViews.getStatusView().setText("");
            correctViews.getStatusView().setBackground(getResources().getDrawable(R.drawable.ico_quiz_gou));
        }
        // Comparing ids is enough because the tapped view and correctViews both come from the card
        // cardMode names.
        if (optionView.getId() == correctViews.getOptionView().getId()) {
            ++correctCount;
            QuizStatus.markRight(currentQuestion.getId(), language);
            QuizOverviewActivity.getRightQuizzes().add(currentQuestion);
            // In review mode a correct answer takes the question off the wrong list and the queue,
            // so it is not reviewed again.
            if (levelKey == -1) {
                QuizOverviewActivity.getWrongQuizzes().remove(currentQuestion);
                reviewList.remove(currentQuestion);
            }
        } else {
            ++wrongCount;
            optionView.setTextColor(getResources().getColor(R.color.red_quiz));
            statusView.setText("");
            statusView.setBackground(getResources().getDrawable(R.drawable.ico_quiz_cha));
            QuizStatus.markWrong(currentQuestion.getId(), language);
            // Outside review mode a wrong answer joins the wrong list; in review mode it stays on
            // that list and only leaves this pass's queue.
            if (levelKey != -1) {
                QuizOverviewActivity.getWrongQuizzes().add(currentQuestion);
            } else {
                reviewList.remove(currentQuestion);
            }
        }
        // Outside review mode the answered question leaves questionList, so advanceQuestion ends
        // the round early when none are left.
        if (levelKey != -1) {
            questionList.remove(currentQuestion);
        }
    }

    private void onNextClicked() {
        if (advanceable) {
            advanceable = false;
            // Drops the sole remaining question when its status shows it is done, answered outside
            // review mode or no longer wrong in review, so advanceQuestion sees an empty list.
            if (questionList.size() == 1 && (levelKey != -1 ? !QuizStatus.isUnanswered(questionList.get(0).getId(), language) : !QuizStatus.isWrong(questionList.get(0).getId(), language))) {
                questionList.remove(0);
            }
            advanceQuestion();
            advanceable = true;
        }
    }

    /**
     * Stores the given list as questionList and filters it in place: outside review mode only
     * unanswered questions stay, in review mode only those still marked wrong.
     */
    private void setQuestions(List<QuizQuestion> questions) {
        this.questionList = questions;
        try {
            ListIterator<QuizQuestion> iterator = questions.listIterator();
            if (levelKey != -1) {
                while (iterator.hasNext()) {
                    QuizQuestion question = iterator.next();
                    if (!QuizStatus.isUnanswered(question.getId(), language)) {
                        iterator.remove();
                    }
                }
            } else {
                while (iterator.hasNext()) {
                    QuizQuestion question = iterator.next();
                    if (!QuizStatus.isWrong(question.getId(), language)) {
                        iterator.remove();
                    }
                }
                // Fills the review queue only when it is empty, so one pass keeps its order until
                // answers remove items.
                if (reviewList != null && reviewList.size() == 0) {
                    reviewList.addAll(questions);
                }
            }
        } catch (Exception ignored) {
        }
        // Nothing left to ask ends the level through the completion dialog, and no question is
        // picked.
        if (questions.size() <= 0) {
            showCompletionDialog();
            return;
        }

        if (levelKey != -1) {
            Random random = new Random();
            int index = 0;
            // Draws random indices until QuizStatus reports an unanswered question; after the
            // filter above, the first draw normally qualifies.
            do {
                index = random.nextInt(questions.size());
            } while (!QuizStatus.isUnanswered(questions.get(index).getId(), language));
            currentQuestion = questions.get(index);
        } else {
            // Review mode always asks the queue's head; onAnswerSelected removes it once answered,
            // which brings up the next one.
            currentQuestion = reviewList.get(0);
        }
        if (firstLoad) {
            firstLoad = false;
            // Example: with a round size of 10 and only 6 questions left on first load, quizCount
            // becomes 6.
            if (questions.size() < AdSettings.getInstance().getQuizRound()) {
                quizCount = questions.size();
            }
        }
        if (cardMode == 2) {
            backTitle.setText(currentQuestion.getQuestion().trim());
            backIndex.setText(String.format(getString(R.string.quiz_index), "" + questionNumber) + quizCount);
        } else {
            frontTitle.setText(currentQuestion.getQuestion().trim());
            frontIndex.setText(String.format(getString(R.string.quiz_index), "" + questionNumber) + quizCount);
        }
        if (TextUtils.isEmpty(language)) {
            explanationText.setText(currentQuestion.getExplanation().trim());
            referenceText.setText(currentQuestion.getAnswer().trim());
        } else {
            explanationText.setVisibility(View.GONE);
            referenceText.setVisibility(View.GONE);
        }
        // The new question may now be answered and advanced; parseReference then sets the hint
        // target from its reference.
        answerable = true;
        advanceable = true;
        parseReference();
    }

    /**
     * Moves to the next question or ends the round. Example: with a round size of 10, answering
     * question 10 leaves questionNumber at 10, which is not below 10, so the result dialog is
     * shown.
     */
    private void advanceQuestion() {
        if (questionNumber < AdSettings.getInstance().getQuizRound()) {
            if (levelKey == -1) {
                // An empty review queue ends the pass with the retry dialog instead of the round
                // result.
                if (reviewList.size() == 0) {
                    questionNumber = 1;
                    showRetryDialog();
                } else {
                    questionNumber++;
                    flipCards();
                }
                return;
            }
            if (questionList.size() != 0) {
                questionNumber++;
                flipCards();
                return;
            }
        }
        questionNumber = 1;
        showQuizResult();
    }

    /**
     * Toggles cardMode first so refreshCards fills the incoming card, then over 500 ms slides the
     * outgoing card from 0 to -slideDistance and the incoming one from slideDistance to 0.
     */
    private void flipCards() {
        RelativeLayout translateView;
        float[] translateValues;
        if (cardMode == 2) {
            cardMode = 1;
            refreshCards();
            ObjectAnimator animator = ObjectAnimator.ofFloat(backCard, "translationX", 0, -DisplayUtils.slideDistance).setDuration(500);
            animator.start();
            translateView = frontCard;
            translateValues = new float[]{DisplayUtils.slideDistance, 0};
        } else {
            cardMode = 2;
            refreshCards();
            // The back card is made visible on its first use.
            if (backCard.getVisibility() != View.VISIBLE) {
                backCard.setVisibility(View.VISIBLE);
            }
            ObjectAnimator animator = ObjectAnimator.ofFloat(frontCard, "translationX", 0, -DisplayUtils.slideDistance).setDuration(500);
            animator.start();
            translateView = backCard;
            translateValues = new float[]{DisplayUtils.slideDistance, 0};
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(translateView, "translationX", translateValues).setDuration(500);
        animator.start();
    }

    /**
     * Ends a normal round. Confirm continues with another round after a loading pause, and cancel
     * closes the activity, showing a loaded interstitial first if one is held.
     */
    private void showQuizResult() {
        quizDialog = new RoundResultDialog(this, correctCount, wrongCount);
        quizDialog.setListener(new QuizDialog.QuizDialogListener() {
            @Override
            public void onConfirm() {
                // Read by showResultAdOrContinue and ResultAdListener to decide whether to go on or
                // close the activity.
                continueOnDone = true;
                // The hint counters are reset and a new hint ad requested for the next round,
                // except when LanguageHelper reports Portuguese.
                if (!LanguageHelper.isPortuguese()) {
                    hintRewardCount = 0;
                    hintQuestionNumber = -1;
                    loadHintAd();
                }
                // In review mode the queue is refilled from the questions still marked wrong as of
                // the last load.
                if (levelKey == -1 && reviewList.size() > 0) {
                    reviewList.clear();
                    reviewList.addAll(questionList);
                }
                if (questionList.size() < AdSettings.getInstance().getQuizRound()) {
                    quizCount = questionList.size();
                }
                if (questionList.size() == 0) {
                    showCompletionDialog();
                } else {
                    startLoadingThenShow(questionList.size());
                }
            }

            @Override
            public void onCancel() {
                continueOnDone = false;
                showResultAdOrContinue();
            }
        });
        quizDialog.show();
        // The dialog already got the counts, so they are reset for the next round right after
        // showing it.
        correctCount = 0;
        wrongCount = 0;
        if (questionList.size() < AdSettings.getInstance().getQuizRound()) {
            quizCount = questionList.size();
        }
    }

    /**
     * Shows a loading dialog for the size of the coming round, then after 1200 ms continues and
     * dismisses both the loading and the result dialogs.
     */
    private void startLoadingThenShow(int remaining) {
        int round = AdSettings.getInstance().getQuizRound();
        // The smaller of the questions left and the round size, e.g. 4 left with a round of 10
        // gives 4.
        int loadingCount = remaining >= round ? round : remaining;
        final LoadingDialog loadingDialog = new LoadingDialog(this, loadingCount);
        loadingDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty review queue flips the cards directly, which reaches setQuestions
                    // and refills the queue; every other case may go through the interstitial.
                    if (levelKey != -1 || reviewList.size() > 0) {
                        showResultAdOrContinue();
                    } else {
                        flipCards();
                    }
                    loadingDialog.dismiss();
                    if (quizDialog != null) {
                        quizDialog.dismiss();
                    }
                } catch (Exception ignored) {
                }
            }
        }, 1200L);
    }

    /**
     * If a result interstitial is held and loaded, it is shown, and ResultAdListener.onAdOpened
     * then flips or finishes. Without a loaded one it flips or finishes directly, based on
     * continueOnDone.
     */
    private void showResultAdOrContinue() {
        // If a result interstitial is held and loaded it is shown, and ResultAdListener.onAdOpened
        // then flips or finishes. A held ad that is not loaded, or any failure, leads straight to
        // the flip or finish chosen by continueOnDone.
        if (resultAd != null) {
            try {
                if (resultAd instanceof InterstitialAd) {
                    InterstitialAd interstitialAd = (InterstitialAd) resultAd;
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        return;
                    }
                }
                if (continueOnDone) {
                    flipCards();
                } else {
                    finish();
                }
            } catch (Exception e) {
                if (continueOnDone) {
                    flipCards();
                } else {
                    finish();
                }
            } finally {
                // Runs even after the return above, so a shown ad is dropped and a new one
                // requested either way.
                resultAd = null;
                loadResultAd();
            }
        } else if (!continueOnDone) {
            finish();
        } else {
            flipCards();
            loadResultAd();
        }
    }

    /**
     * Ends a review pass when the queue is empty. Confirm starts another pass unless nothing is
     * left, and cancel finishes the activity.
     */
    private void showRetryDialog() {
        quizDialog = new RoundResultDialog(this, correctCount, wrongCount);
        quizDialog.setListener(new QuizDialog.QuizDialogListener() {
            @Override
            public void onConfirm() {
                // continueOnDone is left as it is here; with the queue still empty,
                // startLoadingThenShow flips the cards directly.
                if (questionList.size() == 0) {
                    showCompletionDialog();
                } else {
                    startLoadingThenShow(questionList.size());
                }
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        quizDialog.show();
        correctCount = 0;
        wrongCount = 0;
        if (questionList.size() < AdSettings.getInstance().getQuizRound()) {
            quizCount = questionList.size();
        }
    }

    /**
     * Prepares the card cardMode now names: hides the Next button and details, reloads and filters
     * the question source, binds the options and resets their styles.
     */
    private void refreshCards() {
        nextButton.setVisibility(View.GONE);
        detailLayout.setVisibility(View.GONE);
        loadQuizList(levelKey);
        bindOptions();
        resetOptionStyles();
        // Slides the hint button in when a rewarded ad is held, the hint is not already on screen,
        // and the new question's reference gave a book and chapter.
        if (rewardedAd != null && !hintVisible && bookIndex != -1 && chapterNumber != -1) {
            showHintSlide(DisplayUtils.dpToPx(90.0f), 0);
        }
    }

    /**
     * The loader is built once with the application context and restarted for each new
     * interstitial.
     */
    private void loadResultAd() {
        if (resultLoader == null) {
            resultLoader = new InterstitialLoader(AppApplication.getInstance().getApplicationContext(), "QUIZ_RESULT", new ResultAdListener());
        }
        resultLoader.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtils.setStatusBarColor(this, R.color.green_80);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Loads the first question into the front card, since cardMode starts at 1; this needs
        // levelKey and the card views to be set already.
        loadQuizList(levelKey);
        bindOptions();
        loadResultAd();
        hintShown = SharedPrefs.getInstance().getBoolean("quiz_hint_text", false);
        // Hint ads are only requested when AdSettings allows at least one rewarded showing.
        if (AdSettings.getInstance().getQuizRewardAdTimes() > 0) {
            loadHintAd();
        }
    }

    /**
     * Opens the hint screen only when book, chapter and verse are all parsed. A reference of the
     * Chapter form leaves the verse at -1, so it requests another hint ad instead while the limit
     * allows.
     */
    private void openHintScreen() {
        if (bookIndex != -1 && chapterNumber != -1 && verseNumber != -1) {
            Intent intent = new Intent(this, QuizHintActivity.class);
            intent.putExtra("bookIndex", bookIndex);
            // Chapter and verse are passed 0-based, e.g. a 3:16 reference gives chapterIndex 2 and
            // verseIndex 15; bookIndex goes as parsed.
            intent.putExtra("chapterIndex", chapterNumber - 1);
            intent.putExtra("verseIndex", verseNumber - 1);
            startActivityForResult(intent, 100);
        } else if (AdSettings.getInstance().getQuizRewardAdTimes() > hintRewardCount) {
            loadHintAd();
        }
    }

    /**
     * Hides the hint button and bubble until the new ad loads, then starts a fresh loader with a
     * fresh listener; HintAdListener.onAdLoaded shows the button again.
     */
    private void loadHintAd() {
        if (hintLayout != null) {
            hintLayout.setVisibility(View.GONE);
            hintVisible = false;
        }
        if (hintBubble != null) {
            hintBubble.setVisibility(View.GONE);
        }
        hintListener = new HintAdListener();
        hintAdLoader = new AdLoader("QUIZ_HINT", hintListener);
        hintAdLoader.start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return to this screen, whatever its request or result code, requests another hint ad
        // while the limit allows.
        if (AdSettings.getInstance().getQuizRewardAdTimes() > hintRewardCount) {
            loadHintAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (hintListener != null) {
            hintListener = null;
        }
        if (hintAdLoader != null) {
            // The hint loader is destroyed when the activity goes; the result loader is left alone
            // here.
            hintAdLoader.destroy();
        }
        if (hintListener != null) {
            hintListener = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Handles an ad close that HintAdListener put off because the ad was clicked first.
        // adDismissed is set true by onAdClosed.
        if (closeDeferred) {
            closeDeferred = false;
            if (adDismissed) {
                // Same handling as HintAdListener.onAdClosed uses when the close was not deferred.
                if (adRewarded) {
                    openHintScreen();
                    rewardedAd = null;
                    adRewarded = false;
                } else {
                    rewardedAd = null;
                    adRewarded = false;
                    if (AdSettings.getInstance().getQuizRewardAdTimes() > hintRewardCount) {
                        loadHintAd();
                    }
                }
            }
        }
    }

    /**
     * Offered when no level has new questions left but wrong answers remain; confirm restarts in
     * review mode, cancel finishes.
     */
    private void showWrongReviewDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, false, R.string.quiz_all_quiz_answered, R.string.quiz_go_wrong_quiz);
        confirmDialog.setListener(new QuizDialog.QuizDialogListener() {
            @Override
            public void onConfirm() {
                // Restarts this activity in review mode, in the same quiz language.
                Intent intent = new Intent(QuizActivity.this, QuizActivity.class);
                intent.putExtra("quiz_level_key", -1);
                intent.putExtra("quiz_language", language);
                startActivity(intent);
                finish();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        confirmDialog.show();
    }

    /**
     * Offered when no level has questions left and nothing is wrong; both choices close the
     * activity.
     */
    private void showAllCorrectDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, false, true, R.string.quiz_all_quiz_correct, R.string.quiz_reset_quiz);
        confirmDialog.setListener(new QuizDialog.QuizDialogListener() {
            @Override
            public void onConfirm() {
                // Posts a QuizResetEvent on the EventBus before closing; the overview resets.
                EventBus.getDefault().post(new QuizResetEvent());
                finish();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        confirmDialog.show();
    }

    /**
     * Called when no questions are left. It clears the overview's has-questions flag for the
     * finished level, then picks a dialog from the remaining flags and the wrong list.
     */
    public void showCompletionDialog() {
        ConfirmDialog confirmDialog = null;
        switch (levelKey) {
            case 1:
                QuizOverviewActivity.hasDifficulty1 = false;
                break;
            case 2:
                QuizOverviewActivity.hasDifficulty2 = false;
                break;
            case 3:
                QuizOverviewActivity.hasDifficulty3 = false;
                break;
            case 4:
                QuizOverviewActivity.hasDifficulty4 = false;
                break;
            case 5:
                QuizOverviewActivity.hasDifficulty5 = false;
                break;
            // Level 0 loads every question, so finishing it clears all five flags.
            case 0:
                QuizOverviewActivity.hasDifficulty1 = false;
                QuizOverviewActivity.hasDifficulty2 = false;
                QuizOverviewActivity.hasDifficulty3 = false;
                QuizOverviewActivity.hasDifficulty4 = false;
                QuizOverviewActivity.hasDifficulty5 = false;
                break;
        }
        // While some level still has questions, a message dialog is shown, worded by mode and by
        // whether wrong answers exist; confirm finishes and cancel leaves the activity open.
        if (QuizOverviewActivity.hasDifficulty5 || QuizOverviewActivity.hasDifficulty4 || QuizOverviewActivity.hasDifficulty3 || QuizOverviewActivity.hasDifficulty2 || QuizOverviewActivity.hasDifficulty1) {
            if (levelKey != -1) {
                if (QuizOverviewActivity.getWrongQuizzes().size() > 0) {
                    confirmDialog = new ConfirmDialog(this, true, R.string.quiz_no_new_quiz, R.string.quiz_go_other_quiz);
                } else {
                    confirmDialog = new ConfirmDialog(this, true, R.string.quiz_no_new_quiz, R.string.quiz_go_other_quiz1);
                }
            } else {
                confirmDialog = new ConfirmDialog(this, true, R.string.quiz_no_more_incorrect, R.string.quiz_go_on_challenge);
            }
        } else {
            // With every level done, outside review mode any wrong answers lead to the review
            // offer; otherwise all are correct.
            if (levelKey != -1 && QuizOverviewActivity.getWrongQuizzes().size() > 0) {
                showWrongReviewDialog();
                return;
            }
            showAllCorrectDialog();
        }
        if (confirmDialog != null) {
            confirmDialog.setListener(new QuizDialog.QuizDialogListener() {
                @Override
                public void onConfirm() {
                    finish();
                }

                @Override
                public void onCancel() {
                }
            });
            confirmDialog.show();
        }
    }

    /**
     * Slides the hint button horizontally from startX to endX over 1500 ms; callers pass 90 dp to
     * 0, so it enters from the right.
     */
    private void showHintSlide(int startX, int endX) {
        if (hintLayout == null) {
            return;
        }
        hintLayout.setVisibility(View.VISIBLE);
        hintVisible = true;
        TranslateAnimation animation = new TranslateAnimation(startX, endX, 0, 0);
        animation.setDuration(1500);
        hintLayout.setAnimation(animation);
        animation.start();
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hintLayout.clearAnimation();
                // The bubble is shown after the slide ends and only the first time ever, as
                // hintShown is saved to SharedPrefs.
                if (hintBubble != null && !hintShown) {
                    hintShown = true;
                    SharedPrefs.getInstance().putBoolean("quiz_hint_text", hintShown);
                    hintBubble.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Hides the hint button only when it is showing; the bubble is left as it is.
     */
    public void hideHint() {
        if (hintVisible && hintLayout != null) {
            hintVisible = false;
            hintLayout.setVisibility(View.GONE);
        }
    }

    // Extracts book, chapter and verse from references like "Book 3:16" or "Book Chapter 3"
    public void parseReference() {
        // With no reference, the hint is hidden at the end. Chapter and verse start unset, so
        // none is kept from the previous question.
        chapterNumber = -1;
        verseNumber = -1;
        if (currentQuestion == null || TextUtils.isEmpty(currentQuestion.getAnswer())) {
            bookIndex = -1;
            chapterNumber = -1;
        } else {
            String reference = currentQuestion.getAnswer().trim();
            try {
                if (reference.contains(":")) {
                    // Splits on single spaces, e.g. "John 3:16" gives "John" and "3:16", so
                    // chapter 3 and verse 16.
                    String[] segments = reference.split(" ");
                    if (segments.length < 2) {
                        return;
                    }
                    String bookName;
                    if (segments.length == 2) {
                        bookName = segments[0];
                    } else {
                        // Joins every word but the last, each followed by a space, e.g. "1 John
                        // 4:8" gives the book name "1 John " with a trailing space.
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < segments.length - 1; i++) {
                            sb.append(segments[i] + " ");
                        }
                        bookName = sb.toString();
                    }
                    bookIndex = BibleBooks.getBookIndex(bookName);
                    String lastSegment = segments[segments.length - 1];
                    // A last word without a colon, as in "John 3: 16", keeps the book index but
                    // leaves chapter and verse unset.
                    if (lastSegment.contains(":")) {
                        String[] parts = lastSegment.split(":");
                        // A verse reference needs exactly one colon in the last word, otherwise
                        // chapter and verse stay unset.
                        if (parts.length == 2) {
                            chapterNumber = Integer.valueOf(parts[0]);
                            verseNumber = Integer.valueOf(parts[1]);
                        }
                        // The colon and Chapter forms return early, so they leave the hint's
                        // visibility as it is.
                        return;
                    }
                    return;
                } else if (reference.contains("Chapter")) {
                    // Example: "Genesis Chapter 5" splits into "Genesis " and " 5", giving the
                    // book index for "Genesis " and chapter 5; no verse is set.
                    String[] parts = reference.split("Chapter");
                    if (parts.length == 2) {
                        bookIndex = BibleBooks.getBookIndex(parts[0]);
                        chapterNumber = Integer.valueOf(parts[1].trim());
                    } else {
                        hideHint();
                        chapterNumber = -1;
                        bookIndex = -1;
                    }
                    return;
                } else {
                    hideHint();
                    bookIndex = -1;
                    chapterNumber = -1;
                    return;
                }
            } catch (Exception e) {
                chapterNumber = -1;
                bookIndex = -1;
            }
        }
        hideHint();
    }

    /**
     * Receives rewarded-ad events for the hint; it holds a loaded ad, offers the hint, records the
     * reward, and on close opens the hint screen or loads a new ad.
     */
    public class HintAdListener extends AdCallback {
        @Override
        public ArrayList<String> getFloors() {
            // Floor codes handed to AdLoader for the rewarded placement.
            ArrayList<String> floors = new ArrayList<>();
            floors.add("admobrewarded_floor1");
            floors.add("admobrewarded_floor2");
            floors.add("admobrewarded_floor3");
            return floors;
        }

        @Override
        protected void onAllFailed() {

        }

        @Override
        protected void onAdLoaded(String code, Object ad, String floorCode) {
            if (ad != null && ad instanceof RewardedVideoAd) {
                RewardedVideoAd rewardedAd = (RewardedVideoAd) ad;
                // Only a loaded ad is kept and counted toward the rewarded-ad limit from
                // AdSettings.
                if (rewardedAd.isLoaded()) {
                    hintRewardCount++;
                    QuizActivity.this.rewardedAd = rewardedAd;
                    // The hint is offered only if it was not used on this question and the current
                    // reference gave a book and chapter.
                    if (hintQuestionNumber != questionNumber && bookIndex != -1 && chapterNumber != -1) {
                        showHintSlide(DisplayUtils.dpToPx(90.0f), 0);
                    }
                }
            }
        }


        @Override
        public void onAdClicked(String floor, String placement) {
            super.onAdClicked(floor, placement);
            // A click on the ad defers the close handling to onResume through closeDeferred.
            closeDeferred = true;
        }

        /**
         * Runs the reward handling right away only when the ad was not clicked first. Either path
         * clears the held ad.
         */
        @Override
        public void onAdClosed(String unitId) {
            super.onAdClosed(unitId);
            adDismissed = true;
            if (!closeDeferred) {
                // A reward opens the hint screen; without one another ad is requested while the
                // limit allows.
                if (adRewarded) {
                    openHintScreen();
                    rewardedAd = null;
                    adRewarded = false;
                } else {
                    rewardedAd = null;
                    adRewarded = false;
                    if (AdSettings.getInstance().getQuizRewardAdTimes() > hintRewardCount) {
                        loadHintAd();
                    }
                }
            }
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            super.onRewarded(rewardItem);
            // Read when the ad closes, in onAdClosed or in onResume.
            adRewarded = true;
        }
    }

    /**
     * Receives interstitial events for the round result; the flip or finish happens when the ad
     * opens, and the close and no-ad callbacks do nothing.
     */
    class ResultAdListener extends InterstitialCallback {
        @Override
        public void onAdOpened(int index) {
            // Same choice showResultAdOrContinue makes when no ad is shown, so the next question
            // or the finish is already done behind the ad.
            if (continueOnDone) {
                flipCards();
            } else {
                finish();
            }
        }

        @Override
        public void onAdClosed(int index) {

        }

        @Override
        public void onNoAdAvailable() {

        }

        @Override
        public void onAdLoaded(Object ad, int index) {
            // Kept until showResultAdOrContinue uses and clears it.
            resultAd = ad;
        }
    }
}
