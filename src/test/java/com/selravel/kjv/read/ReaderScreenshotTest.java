package com.selravel.kjv.read;

import static com.selravel.kjv.read.ReaderTestSupport.open;
import static com.selravel.kjv.read.ReaderTestSupport.readerIntent;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.selravel.kjv.bean.db.HighlightDbInfo;
import com.selravel.kjv.bean.db.NoteDbInfo;
import com.selravel.kjv.read.settings.MarkDbUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/** Saves target/reader.png: John 3 with verse 16 highlighted and a note on verse 17. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class ReaderScreenshotTest {

    @Test
    public void readerPageShowsTheChapterWithAHighlightAndANoteMark() throws Exception {
        ReaderTestSupport.reset();
        MarkDbUtils.insertHighlights(Collections.singletonList(
                new HighlightDbInfo(null, 42, 2, 15, "John 3:16", 3, 1L, false, "42:2:15")));
        MarkDbUtils.saveNote(new NoteDbInfo(null, 42, 2, 16, "John 3:17", "Not to condemn", 2L, false, "42:2:16"));
        ReadMarkActivity activity = open(readerIntent(42, 2).putExtra("verse_index", 18));
        ReaderTestSupport.settle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/reader.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        assertTrue(out.length() > 0);
    }
}
