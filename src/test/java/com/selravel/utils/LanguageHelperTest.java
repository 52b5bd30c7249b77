package com.selravel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selravel.kjv.bean.Book;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageHelperTest {

    @Test
    public void switchToPortugueseAndBack() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("DEFAULT", LanguageHelper.getBibleLanguage());

        LanguageHelper.saveBibleLanguage(LanguageHelper.toLanguageCode("Português"));
        LanguageHelper.applySavedLocale(context);
        assertTrue(LanguageHelper.isPortuguese());
        assertEquals(new Locale("pt"), LanguageHelper.getLocale());
        assertEquals("pt", context.getResources().getConfiguration().locale.getLanguage());
        assertEquals("Gênesis", new Book(0).getName());

        LanguageHelper.saveBibleLanguage(LanguageHelper.toLanguageCode("English"));
        LanguageHelper.applySavedLocale(context);
        assertFalse(LanguageHelper.isPortuguese());
        assertEquals("en", context.getResources().getConfiguration().locale.getLanguage());
        assertEquals("Genesis", new Book(0).getName());
    }

    @Test
    public void defaultFollowsTheSystemLanguageAndIsThenSaved() {
        Locale.setDefault(new Locale("pt", "BR"));
        try {
            LanguageHelper.applySavedLocale(RuntimeEnvironment.getApplication());
            assertEquals("pt", LanguageHelper.getBibleLanguage());
            assertTrue(LanguageHelper.isPortuguese());
        } finally {
            Locale.setDefault(Locale.US);
        }
    }
}
