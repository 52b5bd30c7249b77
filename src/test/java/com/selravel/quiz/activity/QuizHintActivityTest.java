/*
 * Checks that QuizHintActivity, opened with book, chapter and verse indexes, shows the hint title
 * and a list of that chapter's verses, and that its back button finishes it with result code 100.
 */
package com.selravel.quiz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kjv.offline.holy.bible.king.james.R;

@RunWith(RobolectricTestRunner.class)
public class QuizHintActivityTest {

    @Test
    public void hintShowsTheQuestionsChapterAndReturns100() {
        // "Genesis 1:1" as QuizActivity passes it: book 0, chapter 0, verse 0.
        Intent intent = new Intent().putExtra("bookIndex", 0).putExtra("chapterIndex", 0).putExtra("verseIndex", 0);
        // setup() runs the full create, start and resume cycle, so the verse list is filled by the
        // time the checks run.
        QuizHintActivity hint = Robolectric.buildActivity(QuizHintActivity.class, intent).setup().get();

        assertEquals(hint.getString(R.string.hint), ((TextView) hint.findViewById(R.id.tv_history_title)).getText().toString());
        RecyclerView list = hint.findViewById(R.id.list);
        // More than two items shows that the chapter's verses were loaded, not just a header or an
        // empty list.
        assertTrue(list.getAdapter().getItemCount() > 2);

        hint.findViewById(R.id.font_back).performClick();
        // QuizActivity receives 100 as the result code when the hint screen is closed with its
        // back button.
        assertEquals(100, shadowOf(hint).getResultCode());
        assertTrue(hint.isFinishing());
    }
}
