/*
 * Helpers that reset static state between reader tests, open the reader and run the main looper,
 * and reach into the reader's fragments to find rows. page, list, verseRow and select build on one
 * another: the BibleFragment, found by its class-name tag, holds the pager's child fragments; the
 * visible one's view is the chapter RecyclerView; and a verse's row is found by adapter position,
 * one past the verse index because of the header.
 */
package com.selravel.kjv.read;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selravel.kjv.read.data.BibleDatabase;
import com.selravel.main.fragment.BibleFragment;
import com.selravel.manger.BibleManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/** Test helpers for the reader: fresh singletons per test, opening the reader, finding rows. */
public final class ReaderTestSupport {

    private ReaderTestSupport() {
    }

    /** The Bible singletons and the event bus outlive a test's app; each test starts them anew. */
    public static void reset() {
        try {
            // Clearing each private static "instance" field makes the next getInstance call build
            // a new object for the current application.
            for (Class<?> c : new Class<?>[]{BibleManager.class, BibleDatabase.class}) {
                Field f = c.getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            }
            // Setting EventBus's default instance to null makes the next EventBus.getDefault()
            // create a new bus, without subscribers left from earlier tests.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A reflection failure means the field names no longer match, so the test fails at
            // once.
            throw new AssertionError(e);
        }
    }

    public static void settle() {
        // Runs every main-looper task due within the next three seconds, including delayed posts
        // such as animations and page changes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    public static Intent readerIntent(int book, int chapter) {
        return new Intent(RuntimeEnvironment.getApplication(), ReadMarkActivity.class)
                .putExtra("book_index", book).putExtra("chapter_index", chapter);
    }

    public static ReadMarkActivity open(Intent intent) {
        ReadMarkActivity activity = Robolectric.buildActivity(ReadMarkActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    public static BibleFragment bible(androidx.fragment.app.FragmentActivity activity) {
        return (BibleFragment) activity.getSupportFragmentManager().findFragmentByTag(BibleFragment.class.getName());
    }

    /** The chapter page the pager shows (the pager's primary item). */
    public static ReadChapterFragment page(androidx.fragment.app.FragmentActivity activity) {
        for (Fragment f : bible(activity).getChildFragmentManager().getFragments()) {
            // The pager marks only its primary page as user-visible; a page whose view is not yet
            // created is skipped.
            if (f.getUserVisibleHint() && f.getView() != null) {
                return (ReadChapterFragment) f;
            }
        }
        throw new AssertionError("no page shown");
    }

    public static RecyclerView list(androidx.fragment.app.FragmentActivity activity) {
        return (RecyclerView) page(activity).getView();
    }

    /** The row of a verse (zero-based) on the page shown; the header is row 0. */
    public static View verseRow(androidx.fragment.app.FragmentActivity activity, int verse) {
        RecyclerView list = list(activity);
        // Position verse + 1 skips the header; a row the list has not bound yet is scrolled into
        // view and the looper is settled before a second lookup.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(verse + 1);
        if (holder == null) {
            list.scrollToPosition(verse + 1);
            settle();
            holder = list.findViewHolderForAdapterPosition(verse + 1);
        }
        return holder.itemView;
    }

    /** Taps the verses (zero-based) to select them. */
    public static void select(androidx.fragment.app.FragmentActivity activity, int... verses) {
        for (int v : verses) {
            // Taps each verse in turn and settles once after the last tap, so the selection and
            // the action bar are current when the call returns.
            verseRow(activity, v).performClick();
        }
        settle();
    }
}
