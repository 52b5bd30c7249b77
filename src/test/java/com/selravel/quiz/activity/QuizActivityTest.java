/*
 * Robolectric tests that drive QuizActivity through real clicks on its answer, next, hint and
 * result-dialog views, and check what it writes to SharedPrefs, to the static right and wrong
 * lists on QuizOverviewActivity, and to its own views. Each test puts built questions into the
 * static difficulty-1 list before the activity is set up, because the activity reads that list
 * when it is created. The @After hook empties the static lists so that questions and answers from
 * one test do not carry into the next. Started activities and shown dialogs are read back through
 * Robolectric shadows.
 */
package com.selravel.quiz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.InterstitialAd;
import com.selravel.quiz.dialog.RoundResultDialog;
import com.selravel.quiz.model.QuizOption;
import com.selravel.quiz.model.QuizQuestion;
import com.selravel.utils.prefs.SharedPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import kjv.offline.holy.bible.king.james.R;

@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest {

    /**
     * The lists are static and outlive each activity, so without this a question added or answered
     * in one test would still be there for the next.
     */
    @After
    public void clearLists() {
        QuizOverviewActivity.getDifficulty1Quizzes().clear();
        QuizOverviewActivity.getRightQuizzes().clear();
        QuizOverviewActivity.getWrongQuizzes().clear();
    }

    /** A question made here (the bundled questions are encoded), answer "Noah" in slot B. */
    private static QuizQuestion question(int id) {
        List<QuizOption> options = new ArrayList<>();
        for (String value : new String[]{"Moses", "Noah", "David"}) {
            QuizOption option = new QuizOption();
            option.setValue(value);
            // Only "Noah" is flagged 1, so each built question has exactly one correct option
            // among its three, at index 1.
            option.setCorrect(value.equals("Noah") ? 1 : 0);
            options.add(option);
        }
        QuizQuestion question = new QuizQuestion();
        question.setId(id);
        question.setQuestion("Who built the ark?");
        question.setDifficulty(1);
        question.setOptions(options);
        question.setAnswer("Genesis 6:14");
        question.setExplanation("God told Noah to make an ark.");
        return question;
    }

    /**
     * The question is added before setup() because setup() runs onCreate, which reads the list.
     * The language extra is left off when null, and that changes the prefs key: "pt" with id 17
     * gives "quiz_statuspt17", while no language with id 18 gives "quiz_status_18".
     */
    private static QuizActivity start(QuizQuestion question, String language) {
        QuizOverviewActivity.getDifficulty1Quizzes().add(question);
        Intent intent = new Intent().putExtra("quiz_level_key", 1);
        if (language != null) {
            intent.putExtra("quiz_language", language);
        }
        return Robolectric.buildActivity(QuizActivity.class, intent).setup().get();
    }

    @Test
    public void rightAnswerInPortugueseIsStoredUnderThePortugueseKey() {
        QuizActivity quiz = start(question(17), "pt");
        // Confirms the correct option sits in slot B, so the click below is a right answer and not
        // a test of option placement.
        assertEquals("Noah", ((TextView) quiz.findViewById(R.id.tv_answer_b)).getText().toString());

        quiz.findViewById(R.id.tv_answer_b_layout).performClick();

        // A right answer stores 1 under the language-specific key. The default key keeps its
        // fallback 0, which shows nothing was written there.
        assertEquals(1, SharedPrefs.getInstance().getInt("quiz_statuspt17", 0));
        assertEquals(0, SharedPrefs.getInstance().getInt("quiz_status_17", 0));
        assertEquals(1, QuizOverviewActivity.getRightQuizzes().size());
        // A right answer keeps the explanation panel hidden, unlike the wrong-answer case below.
        assertEquals(View.GONE, quiz.findViewById(R.id.layout_show_detail).getVisibility());
    }

    @Test
    public void wrongAnswerShowsTheExplanationAndEndsTheRound() {
        QuizActivity quiz = start(question(18), null);
        quiz.findViewById(R.id.tv_answer_a_layout).performClick();

        // A wrong answer stores 2 under the default key, because this test passes no language.
        assertEquals(2, SharedPrefs.getInstance().getInt("quiz_status_18", 0));
        assertEquals(1, QuizOverviewActivity.getWrongQuizzes().size());
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.layout_show_detail).getVisibility());
        // The reference shown is the question's answer field, "Genesis 6:14".
        assertEquals("Genesis 6:14", ((TextView) quiz.findViewById(R.id.tv_reference)).getText().toString());

        quiz.findViewById(R.id.tv_next).performClick();
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result instanceof RoundResultDialog);
        // With one question asked and none right, the round's rate is 0%.
        assertEquals("0%", ((TextView) result.findViewById(R.id.txt_rate)).getText().toString());
        // Leaving shows the round's interstitial (the stand-in fills it); the quiz closes behind it.
        result.findViewById(R.id.cancel).performClick();
        // The ad start is read from the application's shadow, not from the quiz's shadow.
        Intent ad = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
        // Setting up the started AdActivity lets the ad display before the test checks that the
        // quiz is closing.
        Robolectric.buildActivity(AdActivity.class, ad).setup();
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void aHeldResultAdNotYetLoadedStillLetsCancelCloseTheQuiz() {
        QuizActivity quiz = start(question(19), null);
        // The result ad is held but not ready yet.
        ReflectionHelpers.setField(quiz, "resultAd", new InterstitialAd(quiz));
        quiz.findViewById(R.id.tv_answer_a_layout).performClick();
        quiz.findViewById(R.id.tv_next).performClick();

        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        // Even with no ad ready to show, cancel must still finish the quiz.
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void aCorrectOptionPastTheFourthSlotIsShownOnceWhenTheQuestionComesAgain() {
        // question(20) starts with three options. Adding four makes seven, and removing index 1
        // (the first "Noah") leaves six: Moses, David, Elijah, Jonah, Aaron, Noah, with the answer
        // at index 5.
        QuizQuestion question = question(20);
        for (String value : new String[]{"Elijah", "Jonah", "Aaron", "Noah"}) {
            QuizOption option = new QuizOption();
            option.setValue(value);
            option.setCorrect(value.equals("Noah") ? 1 : 0);
            question.getOptions().add(option);
        }
        question.getOptions().remove(1); // the answer is now the sixth option
        start(question, null);
        // A second activity is built without adding anything, so it reads the same question object
        // left in the static list by the first start.
        QuizActivity again = Robolectric.buildActivity(QuizActivity.class, new Intent().putExtra("quiz_level_key", 1)).setup().get();

        // On the second showing the answer is in slot A and Moses in slot B, so the sixth option
        // is brought into a visible slot.
        assertEquals("Noah", ((TextView) again.findViewById(R.id.tv_answer_a)).getText().toString());
        assertEquals("Moses", ((TextView) again.findViewById(R.id.tv_answer_b)).getText().toString());
        // The question's own list still has six entries, so neither showing added a copy of the
        // answer to it.
        assertEquals(6, question.getOptions().size());
    }

    @Test
    public void aChapterOnlyReferenceKeepsNoVerseOfTheQuestionBefore() {
        // buildActivity does not run onCreate yet, so the question added on the next line is still
        // seen at setup.
        ActivityController<QuizActivity> controller = Robolectric.buildActivity(QuizActivity.class, new Intent().putExtra("quiz_level_key", 1));
        QuizOverviewActivity.getDifficulty1Quizzes().add(question(21)); // "Genesis 6:14"
        QuizActivity quiz = controller.setup().get();
        quiz.findViewById(R.id.tv_answer_b_layout).performClick();
        QuizQuestion next = question(22);
        // This reference names only a chapter and gives no verse number, unlike the first
        // question's "Genesis 6:14".
        next.setAnswer("Genesis Chapter 7");
        // The next question is added after the first one is answered and before Next is pressed,
        // so Next loads it.
        QuizOverviewActivity.getDifficulty1Quizzes().add(next);
        quiz.findViewById(R.id.tv_next).performClick();

        // The hint's rewarded ad is watched to the end.
        quiz.findViewById(R.id.quiz_hint).performClick();
        // Asking for a hint starts the rewarded ad from the quiz itself.
        Intent ad = shadowOf(quiz).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
        // The ad screen is set up, finished and destroyed, and then the quiz is paused and
        // resumed, as happens when the user returns from a watched ad.
        ActivityController<AdActivity> adController = Robolectric.buildActivity(AdActivity.class, ad).setup();
        adController.get().finish();
        adController.pause().stop().destroy();
        controller.pause().resume();

        // Without a verse of its own the hint screen does not open at verse 14 of the last one.
        assertNull(shadowOf(quiz).getNextStartedActivity());
    }
}
