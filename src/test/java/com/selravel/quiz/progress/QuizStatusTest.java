package com.selravel.quiz.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selravel.utils.prefs.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuizStatusTest {

    @Test
    public void statusIsReadBackUnderItsLanguagesKey() {
        QuizStatus.markRight(17, "");
        QuizStatus.markWrong(17, "pt");

        assertEquals(1, SharedPrefs.getInstance().getInt("quiz_status_17", 0));
        assertEquals(2, SharedPrefs.getInstance().getInt("quiz_statuspt17", 0));
        assertTrue(QuizStatus.isRight(17, ""));
        assertTrue(QuizStatus.isWrong(17, "pt"));
        assertTrue(QuizStatus.isUnanswered(18, ""));

        SharedPrefs.getInstance().putBoolean("quiz_is_answered", true);
        QuizStatus.resetStatus(17, "pt");
        assertTrue(QuizStatus.isUnanswered(17, "pt"));
        assertTrue(QuizStatus.isRight(17, ""));
        assertFalse(QuizStatus.isAnswered());
    }
}
