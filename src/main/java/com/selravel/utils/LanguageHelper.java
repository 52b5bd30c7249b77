/*
 * Keeps the chosen Bible language in settings preferences under bible_language and turns it into a
 * Locale for the app's resources. applySavedLocale reads the stored value, picks a Locale and
 * passes it to setLocale, which updates the resource configuration and writes the language code
 * back.
 */
package com.selravel.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.selravel.utils.prefs.SharedPrefs;

import java.util.Locale;

public class LanguageHelper {

    /** Bible language preference */
    public static String getBibleLanguage() {
        return SharedPrefs.getSettingsPrefs().getString("bible_language", "DEFAULT");
    }

    public static void applySavedLocale(Context context) {
        try {
            String current = getBibleLanguage();
            Locale locale;
            // DEFAULT follows the device language, and setLocale then saves that code. With a
            // device language of de, the stored value becomes de, and a later call takes the else
            // branch and applies en.
            if (current.equals("DEFAULT")) {
                String systemLang = Locale.getDefault().getLanguage();
                locale = new Locale(systemLang);
            } else if (current.equals("pt")) {
                locale = new Locale("pt");
            } else {
                locale = new Locale("en");
            }
            setLocale(locale, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveBibleLanguage(String language) {
        SharedPrefs.getSettingsPrefs().putString("bible_language", language);
    }

    public static void setLocale(Locale locale, Context context) {
        Configuration cfg = context.getResources().getConfiguration();
        Resources res = context.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        cfg.locale = locale;
        res.updateConfiguration(cfg, metrics);
        saveBibleLanguage(locale.getLanguage());
    }

    /**
     * DEFAULT and any unrecognised value return Locale.ENGLISH, without looking at the device
     * language.
     */
    public static Locale getLocale() {
        String current = getBibleLanguage();
        switch (current) {
            case "en":
                return new Locale("en");
            case "pt":
                return new Locale("pt");
            default:
                return Locale.ENGLISH;
        }
    }

    public static boolean isPortuguese() {
        return "pt".equalsIgnoreCase(getBibleLanguage());
    }

    /**
     * Unknown display names give en; a null tag throws, as switching on a null String does.
     */
    public static String toLanguageCode(String languageTag) {
        switch (languageTag) {
            case "English": return "en";
            case "Português": return "pt";
            default: return "en";
        }
    }
}
