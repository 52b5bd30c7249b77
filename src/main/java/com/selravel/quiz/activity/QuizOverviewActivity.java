/*
 * Quiz home screen. It loads every question from the assets and sorts them by stored answer status
 * into static lists of wrong questions, right questions and unanswered questions per difficulty.
 * It shows the share of correct answers, and for the chosen set it either launches QuizActivity or
 * shows a dialog when that set is empty. onCreate loads and then classifies, and loadQuizzes must
 * come first because classifyQuizzes only appends to the lists that loadQuizzes empties. A reset,
 * from the dialog or from a QuizResetEvent, clears every stored status and classifies again.
 * onDestroy reports the counts and posts them as a Size event.
 */
package com.selravel.quiz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.selravel.base.BaseActivity;
import com.selravel.event.QuizResetEvent;
import com.selravel.main.activity.MainActivity;
import com.selravel.manger.AdSettings;
import com.selravel.mode.common.Size;
import com.selravel.quiz.dialog.ConfirmDialog;
import com.selravel.quiz.dialog.LoadingDialog;
import com.selravel.quiz.dialog.QuizDialog;
import com.selravel.quiz.model.QuizQuestion;
import com.selravel.quiz.progress.QuizStatus;
import com.selravel.utils.AnalyticsTracker;
import com.selravel.utils.DataAssetLoader;
import com.selravel.utils.LanguageHelper;
import com.selravel.utils.display.DisplayUtils;
import com.selravel.utils.prefs.SharedPrefs;
import com.selravel.view.SuperCircleView;

import java.util.ArrayList;
import java.util.List;

import kjv.offline.holy.bible.king.james.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuizOverviewActivity extends BaseActivity {

    private View btnWrongQuiz, btnQuizAll,
            btnDifficult1, btnDifficult2,
            btnDifficult3, btnDifficult4, btnDifficult5;

    /**
     * These static lists can be read by other screens. allQuizzes starts as null and is set only
     * by loadQuizzes; the other lists exist from the start and are emptied and refilled in place.
     */
    public static List<QuizQuestion> allQuizzes;
    public static List<QuizQuestion> difficulty1Quizzes = new ArrayList<>();
    public static List<QuizQuestion> difficulty2Quizzes = new ArrayList<>();
    public static List<QuizQuestion> difficulty3Quizzes = new ArrayList<>();
    public static List<QuizQuestion> difficulty4Quizzes = new ArrayList<>();
    public static List<QuizQuestion> difficulty5Quizzes = new ArrayList<>();
    public static List<QuizQuestion> wrongQuizzes = new ArrayList<>();
    public static List<QuizQuestion> rightQuizzes = new ArrayList<>();
    /**
     * Each flag is true when at least one unanswered question of that level was found, which
     * matches that level's list being non-empty after classification.
     */
    public static boolean hasDifficulty5 = false;
    public static boolean hasDifficulty4 = false;
    public static boolean hasDifficulty3 = false;
    public static boolean hasDifficulty2 = false;
    public static boolean hasDifficulty1 = false;
    private SuperCircleView circleView;
    private TextView circleViewTxt, rightTxt, wrongTxt;
    private View wrongLayout;

    /**
     * The size only sets the count shown by the loading dialog, capped at the quiz round from
     * AdSettings. For example, 37 questions with a round of 10 shows 10, and 4 questions shows 4.
     * After 1200 ms QuizActivity starts with the level: -1 for wrong questions, 0 for all, and 1
     * to 5 for a difficulty.
     */
    private void startQuiz(final int level, int size) {
        int loadingSize = size;
        int quizRound = AdSettings.getInstance().getQuizRound();
        if (size >= quizRound) {
            loadingSize = quizRound;
        }
        final LoadingDialog loadingDialog = new LoadingDialog(this, loadingSize);
        loadingDialog.show();
        int delay = 1200;
        // The no-argument Handler posts to the looper of the thread that creates it, which is the
        // UI thread that handles the click.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    Intent intent = new Intent(QuizOverviewActivity.this, QuizActivity.class);
                    intent.putExtra("quiz_level_key", level);
                    if (!TextUtils.isEmpty(languageCode) && languageCode.equals("pt")) {
                        intent.putExtra("quiz_language", "pt");
                    }
                    startActivity(intent);
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, delay);
    }

    /**
     * Confirming starts a quiz at level -1, the wrong-question set, with the Portuguese flag
     * passed the same way as in startQuiz; cancelling does nothing.
     */
    private void configureDialog(ConfirmDialog confirmDialog) {
        confirmDialog.setListener(new QuizDialog.QuizDialogListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(QuizOverviewActivity.this, QuizActivity.class);
                intent.putExtra("quiz_level_key", -1);
                if (!TextUtils.isEmpty(languageCode) && languageCode.equals("pt")) {
                    intent.putExtra("quiz_language", "pt");
                }
                startActivity(intent);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * If the level has unanswered questions, a quiz starts. If no level has any left, the dialog
     * offers the wrong questions when there are some, or else a reset. If other levels still have
     * questions, a dialog points there, with text that depends on whether wrong questions exist;
     * these last dialogs get no listener here.
     */
    private void startDifficultyQuiz(boolean hasDifficulty, int level, List<QuizQuestion> quizList) {
        if (hasDifficulty) {
            startQuiz(level, quizList.size());
        } else {
            ConfirmDialog confirmDialog;
            if (!hasDifficulty5 && !hasDifficulty4 && !hasDifficulty3 && !hasDifficulty2 && !hasDifficulty1) {
                if (wrongQuizzes.size() > 0) {
                    confirmDialog = new ConfirmDialog(this, false,
                            R.string.quiz_all_quiz_answered, R.string.quiz_go_wrong_quiz);
                    configureDialog(confirmDialog);
                } else {
                    showResetDialog();
                    // The return is needed because confirmDialog is not assigned on this branch,
                    // and the show call below would not compile without it.
                    return;
                }
            } else {
                if (wrongQuizzes.size() > 0) {
                    confirmDialog = new ConfirmDialog(this, true,
                            R.string.quiz_no_new_quiz, R.string.quiz_go_other_quiz);
                } else {
                    confirmDialog = new ConfirmDialog(this, true,
                            R.string.quiz_no_new_quiz, R.string.quiz_go_other_quiz1);
                }
            }
            confirmDialog.show();
        }
    }

    /**
     * Each getter recreates its list if the static field is null and otherwise returns the shared
     * instance itself.
     */
    public static List<QuizQuestion> getAllQuizzes() {
        if (allQuizzes == null) {
            allQuizzes = new ArrayList<>();
        }
        return allQuizzes;
    }

    public static List<QuizQuestion> getDifficulty1Quizzes() {
        if (difficulty1Quizzes == null) {
            difficulty1Quizzes = new ArrayList<>();
        }
        return difficulty1Quizzes;
    }

    public static List<QuizQuestion> getDifficulty2Quizzes() {
        if (difficulty2Quizzes == null) {
            difficulty2Quizzes = new ArrayList<>();
        }
        return difficulty2Quizzes;
    }

    public static List<QuizQuestion> getDifficulty3Quizzes() {
        if (difficulty3Quizzes == null) {
            difficulty3Quizzes = new ArrayList<>();
        }
        return difficulty3Quizzes;
    }

    public static List<QuizQuestion> getDifficulty4Quizzes() {
        if (difficulty4Quizzes == null) {
            difficulty4Quizzes = new ArrayList<>();
        }
        return difficulty4Quizzes;
    }

    public static List<QuizQuestion> getDifficulty5Quizzes() {
        if (difficulty5Quizzes == null) {
            difficulty5Quizzes = new ArrayList<>();
        }
        return difficulty5Quizzes;
    }

    public static List<QuizQuestion> getWrongQuizzes() {
        if (wrongQuizzes == null) {
            wrongQuizzes = new ArrayList<>();
        }
        return wrongQuizzes;
    }

    public static List<QuizQuestion> getRightQuizzes() {
        if (rightQuizzes == null) {
            rightQuizzes = new ArrayList<>();
        }
        return rightQuizzes;
    }

    /**
     * Progress is right answers as a percentage of all answered, using integer division that
     * truncates: 7 right and 3 wrong give 70, and 2 right and 1 wrong give 66. It is -1 when
     * nothing has been answered yet.
     */
    private void updateProgress() {
        if (wrongQuizzes.size() == 0 && rightQuizzes.size() == 0) {
            circleView.setProgress(-1, circleViewTxt);
        } else {
            int progress = rightQuizzes.size() * 100 / (wrongQuizzes.size() + rightQuizzes.size());
            circleView.setProgress(progress, circleViewTxt);
        }
        rightTxt.setText(rightQuizzes.size() + "");
        wrongTxt.setText(wrongQuizzes.size() + "");
        wrongLayout.setVisibility(wrongQuizzes.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Clearing the old list before replacing it also empties it for any code still holding that
     * reference. All derived lists and flags are reset so that classifyQuizzes starts from empty.
     */
    private void loadQuizzes() {
        if (allQuizzes != null) {
            allQuizzes.clear();
        }
        // The code is "pt" for Portuguese and empty otherwise. It has to be set before
        // classification, because QuizStatus looks up statuses by question id together with this
        // code.
        languageCode = LanguageHelper.isPortuguese() ? "pt" : "";
        allQuizzes = DataAssetLoader.loadQuizzes(this);
        wrongQuizzes.clear();
        rightQuizzes.clear();
        difficulty5Quizzes.clear();
        difficulty4Quizzes.clear();
        difficulty3Quizzes.clear();
        difficulty2Quizzes.clear();
        difficulty1Quizzes.clear();
        hasDifficulty5 = false;
        hasDifficulty4 = false;
        hasDifficulty3 = false;
        hasDifficulty2 = false;
        hasDifficulty1 = false;
    }

    /**
     * Wrong and right are checked independently for each question. A question then enters its
     * difficulty list only if it is unanswered, and any difficulty other than 2 to 5, such as 0 or
     * 6, falls into level 1.
     */
    private void classifyQuizzes() {
        if (allQuizzes != null && allQuizzes.size() > 0) {
            for (int i = 0; i < allQuizzes.size(); i++) {
                QuizQuestion quizQuestion = allQuizzes.get(i);
                if (QuizStatus.isWrong(quizQuestion.getId(), languageCode)) {
                    wrongQuizzes.add(quizQuestion);
                }
                if (QuizStatus.isRight(quizQuestion.getId(), languageCode)) {
                    rightQuizzes.add(quizQuestion);
                }
                // In Portuguese the level 2 and 4 buttons are hidden. This uses the button fields
                // set in initView, so it must run after them, and it only runs when at least one
                // question was loaded.
                if (!TextUtils.isEmpty(languageCode) && languageCode.equals("pt")) {
                    btnDifficult2.setVisibility(View.GONE);
                    btnDifficult4.setVisibility(View.GONE);
                }
                if (quizQuestion.getDifficulty() == 5) {
                    if (!QuizStatus.isUnanswered(quizQuestion.getId(), languageCode)) {
                        continue;
                    }
                    hasDifficulty5 = true;
                    difficulty5Quizzes.add(quizQuestion);
                } else if (quizQuestion.getDifficulty() == 4) {
                    if (!QuizStatus.isUnanswered(quizQuestion.getId(), languageCode)) {
                        continue;
                    }
                    hasDifficulty4 = true;
                    difficulty4Quizzes.add(quizQuestion);
                } else if (quizQuestion.getDifficulty() == 3) {
                    if (!QuizStatus.isUnanswered(quizQuestion.getId(), languageCode)) {
                        continue;
                    }
                    hasDifficulty3 = true;
                    difficulty3Quizzes.add(quizQuestion);
                } else if (quizQuestion.getDifficulty() == 2) {
                    if (!QuizStatus.isUnanswered(quizQuestion.getId(), languageCode)) {
                        continue;
                    }
                    hasDifficulty2 = true;
                    difficulty2Quizzes.add(quizQuestion);
                } else {
                    if (!QuizStatus.isUnanswered(quizQuestion.getId(), languageCode)) {
                        continue;
                    }
                    hasDifficulty1 = true;
                    difficulty1Quizzes.add(quizQuestion);
                }
            }
        }
    }

    /**
     * Starts the wrong-question quiz if there is one. If nothing is left anywhere, it offers a
     * reset; otherwise it shows a notice that points back to the unanswered levels.
     */
    private void startWrongQuiz() {
        if (wrongQuizzes.size() > 0) {
            startQuiz(-1, wrongQuizzes.size());
        } else if (!hasDifficulty5 && !hasDifficulty4 && !hasDifficulty3 && !hasDifficulty2 && !hasDifficulty1) {
            showResetDialog();
        } else {
            ConfirmDialog confirmDialog = new ConfirmDialog(this, true,
                    R.string.quiz_no_more_incorrect, R.string.quiz_go_on_challenge);
            confirmDialog.show();
        }
    }

    /**
     * Level 0 covers all questions, and the full question count is passed only for the size of the
     * loading dialog.
     */
    private void startAllQuiz() {
        if (!hasDifficulty5 && !hasDifficulty4 && !hasDifficulty3 && !hasDifficulty2 && !hasDifficulty1) {
            if (wrongQuizzes.size() > 0) {
                ConfirmDialog confirmDialog = new ConfirmDialog(this, false,
                        R.string.quiz_all_quiz_answered, R.string.quiz_go_wrong_quiz);
                configureDialog(confirmDialog);
                confirmDialog.show();
            } else {
                showResetDialog();
            }
        } else {
            startQuiz(0, allQuizzes.size());
        }
    }

    /**
     * On confirm, questions are reloaded first so that allQuizzes and languageCode are current.
     * Each stored status is then cleared before classifying, so every question lands in an
     * unanswered list before the progress is redrawn.
     */
    private void showResetDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, false, true,
                R.string.quiz_all_quiz_correct, R.string.quiz_reset_quiz);
        confirmDialog.setListener(new QuizDialog.QuizDialogListener() {
            @Override
            public void onConfirm() {
                loadQuizzes();
                for (QuizQuestion quiz : allQuizzes) {
                    QuizStatus.resetStatus(quiz.getId(), languageCode);
                }
                classifyQuizzes();
                updateProgress();
            }

            @Override
            public void onCancel() {

            }
        });
        confirmDialog.show();
    }

    /**
     * "pt" or empty; it is used as the status key with QuizStatus and decides whether QuizActivity
     * gets the Portuguese extra.
     */
    public String languageCode = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_quiz_overview;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Only a restored instance has saved state, so a fresh launch leaves from unchanged. The
        // toolbar analytics are logged only when the value is "from_toolsbar".
        if (savedInstanceState != null) {
            // The "from" extra of the intent. Any non-null value makes back navigation open
            // MainActivity.
            from = savedInstanceState.getString("from");
            if (from != null && from.equals("from_toolsbar")) {
                AnalyticsTracker.logToolbarClick("Quiz");
            }
        }
    }

    @Override
    public void initView(View view) {
        view.findViewById(R.id.btn_quiz_overview_close).setOnClickListener(this);
        btnWrongQuiz = view.findViewById(R.id.bt_wrong_quiz);
        btnQuizAll = view.findViewById(R.id.bt_quiz_all);
        btnDifficult1 = view.findViewById(R.id.bt_difficult1);
        btnDifficult2 = view.findViewById(R.id.bt_difficult2);
        btnDifficult3 = view.findViewById(R.id.bt_difficult3);
        btnDifficult4 = view.findViewById(R.id.bt_difficult4);
        btnDifficult5 = view.findViewById(R.id.bt_difficult5);
        btnWrongQuiz.setOnClickListener(this);
        btnQuizAll.setOnClickListener(this);
        btnDifficult1.setOnClickListener(this);
        btnDifficult2.setOnClickListener(this);
        btnDifficult3.setOnClickListener(this);
        btnDifficult4.setOnClickListener(this);
        btnDifficult5.setOnClickListener(this);
        circleViewTxt = view.findViewById(R.id.circle_view_txt);
        circleView = view.findViewById(R.id.circle_view);
        rightTxt = view.findViewById(R.id.txt_right);
        wrongTxt = view.findViewById(R.id.txt_wrong);
        wrongLayout = view.findViewById(R.id.wrong_layout);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // NEW_TASK together with CLEAR_TASK makes MainActivity the only activity in a fresh task.
        if (from != null) {
            Intent main = new Intent(this, MainActivity.class);
            main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(main);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each difficulty button passes its own flag, level number and list. The close button goes
        // through onBackPressed, so the rule about from applies to it too.
        switch (v.getId()) {
            case R.id.bt_wrong_quiz:
                startWrongQuiz();
                break;
            case R.id.bt_quiz_all:
                startAllQuiz();
                break;
            case R.id.bt_difficult1:
                startDifficultyQuiz(hasDifficulty1, 1, difficulty1Quizzes);
                break;
            case R.id.bt_difficult2:
                startDifficultyQuiz(hasDifficulty2, 2, difficulty2Quizzes);
                break;
            case R.id.bt_difficult3:
                startDifficultyQuiz(hasDifficulty3, 3, difficulty3Quizzes);
                break;
            case R.id.bt_difficult4:
                startDifficultyQuiz(hasDifficulty4, 4, difficulty4Quizzes);
                break;
            case R.id.bt_difficult5:
                startDifficultyQuiz(hasDifficulty5, 5, difficulty5Quizzes);
                break;
            case R.id.btn_quiz_overview_close:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtils.setStatusBarColor(this, R.color.green_80);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The guard avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Statuses are read here only; onResume redraws from these lists but does not reclassify
        // them.
        loadQuizzes();
        classifyQuizzes();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Reports the final answered and wrong counts, and posts them as Size(right, wrong) to any
        // EventBus subscribers.
        AnalyticsTracker.logAnsweredCount(wrongQuizzes.size() + rightQuizzes.size());
        AnalyticsTracker.logWrongCount(wrongQuizzes.size());
        EventBus.getDefault().post(new Size(rightQuizzes.size(), wrongQuizzes.size()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(QuizResetEvent quizEvent) {
        loadQuizzes();
        for (QuizQuestion quiz : allQuizzes) {
            QuizStatus.resetStatus(quiz.getId(), languageCode);
        }
        classifyQuizzes();
        updateProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateProgress();
        // The persisted quiz_is_answered flag is written once, the first time any question has
        // been answered or marked wrong.
        if (!QuizStatus.isAnswered()) {
            if (wrongQuizzes.size() > 0 || rightQuizzes.size() > 0) {
                SharedPrefs.getInstance().put("quiz_is_answered", true);
            }
        }
    }
}
