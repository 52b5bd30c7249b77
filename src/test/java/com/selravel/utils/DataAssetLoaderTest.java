package com.selravel.utils;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The encoded assets' native decoder is absent here: every loader answers an empty list. */
@RunWith(RobolectricTestRunner.class)
public class DataAssetLoaderTest {

    @Test
    public void undecodableAssetsGiveEmptyLists() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(DataAssetLoader.loadDailyVerses(context).isEmpty());
        assertTrue(DataAssetLoader.loadQuizzes(context).isEmpty());
        assertTrue(DataAssetLoader.loadAudioInfo(context).isEmpty());
        assertTrue(DataAssetLoader.loadAudioInfoPt(context).isEmpty());
        LanguageHelper.saveBibleLanguage("pt");
        assertTrue(DataAssetLoader.loadQuizzes(context).isEmpty());
    }
}
