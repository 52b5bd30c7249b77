/*
 * Robolectric tests of QuizOverviewActivity: its empty-state figures and visibility, the reset
 * offer behind each start button when nothing is left to ask, the effect of a reset confirmed
 * inside QuizActivity on an overview that is already open, and the home navigation from the
 * toolbar entry. The static right and wrong lists are emptied after each test because they are
 * shared across activities and tests.
 */
package com.selravel.quiz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selravel.main.activity.MainActivity;
import com.selravel.quiz.dialog.ConfirmDialog;
import com.selravel.quiz.model.QuizQuestion;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kjv.offline.holy.bible.king.james.R;

@RunWith(RobolectricTestRunner.class)
public class QuizOverviewActivityTest {

    @After
    public void clearLists() {
        QuizOverviewActivity.getRightQuizzes().clear();
        QuizOverviewActivity.getWrongQuizzes().clear();
    }

    /**
     * Reads a TextView's text from a dialog by id, so that the dialog checks below stay short.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void emptyQuizShowsItsEmptyStateAndOffersTheReset() {
        QuizOverviewActivity overview = Robolectric.buildActivity(QuizOverviewActivity.class).setup().get();
        // With no answered questions the score circle shows "--" instead of a percentage, and the
        // right count is 0.
        assertEquals("--", ((TextView) overview.findViewById(R.id.circle_view_txt)).getText().toString());
        assertEquals("0", ((TextView) overview.findViewById(R.id.txt_right)).getText().toString());
        // There are no wrong answers, so the wrong-answer section is hidden.
        assertEquals(View.GONE, overview.findViewById(R.id.wrong_layout).getVisibility());

        // Each of the three start buttons is tried in turn. With nothing left to ask, each one
        // opens a ConfirmDialog that offers a reset instead of starting a quiz.
        for (int button : new int[]{R.id.bt_quiz_all, R.id.bt_difficult3, R.id.bt_wrong_quiz}) {
            overview.findViewById(button).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof ConfirmDialog);
            assertEquals(overview.getString(R.string.quiz_all_quiz_correct), text(dialog, R.id.text_desc_first));
            assertEquals(overview.getString(R.string.quiz_btn_reset), text(dialog, R.id.confirm));
            dialog.findViewById(R.id.confirm).performClick();
            // Confirming the reset dismisses the dialog.
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void resetInsideTheQuizResetsTheOverview() {
        QuizOverviewActivity overview = Robolectric.buildActivity(QuizOverviewActivity.class).setup().get();
        // One right answer is recorded so that clearing the list can be seen after the reset.
        QuizOverviewActivity.getRightQuizzes().add(new QuizQuestion());

        // Nothing left to ask: the quiz ends with the "all correct, reset?" dialog.
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class,
                new Intent().putExtra("quiz_level_key", 0)).setup().get();
        // The latest dialog is the one the quiz showed during setup, since it had nothing to ask.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(quiz.getString(R.string.quiz_all_quiz_correct), text(dialog, R.id.text_desc_first));
        dialog.findViewById(R.id.confirm).performClick();
        // The main looper is run until idle so that work posted by the reset runs before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(quiz.isFinishing());
        assertTrue(QuizOverviewActivity.getRightQuizzes().isEmpty());
        // The overview was created before the reset and still shows the empty "--", so a reset
        // made in the quiz reaches an overview that is already open.
        assertEquals("--", ((TextView) overview.findViewById(R.id.circle_view_txt)).getText().toString());
    }

    @Test
    public void backFromTheToolbarOpensHomeOnce() {
        // The "from_toolsbar" extra marks an overview opened from the toolbar; closing it then
        // leads to the home screen instead of just going back.
        QuizOverviewActivity overview = Robolectric.buildActivity(QuizOverviewActivity.class,
                new Intent().putExtra("from", "from_toolsbar")).setup().get();
        overview.findViewById(R.id.btn_quiz_overview_close).performClick();

        Intent home = shadowOf(overview).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK makes MainActivity the only activity in a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        // A second read returns null, so exactly one activity was started.
        assertEquals(null, shadowOf(overview).getNextStartedActivity());
        assertTrue(overview.isFinishing());
    }
}
