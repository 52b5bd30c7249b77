/*
 * Persists reading preferences (text size, style, spacing and typeface index) in SharedPrefs and
 * turns a typeface index into a Typeface. The index selects the same position in fontNames and
 * fontFileNames, so the two arrays must stay aligned.
 */
package com.selravel.kjv.read.settings;

import android.content.Context;
import android.graphics.Typeface;

import com.selravel.utils.prefs.SharedPrefs;

import java.io.File;

/**
 * 功能: 读圣经的字体设置
 */
public class ReadSettings {

    /**
     * Entries 2 and 3 are never read, because loadTypeface returns system fonts for those indices.
     */
    private static final String[] fontFileNames = {"sanfranciscodisplay-medium-webfont.ttf",
            "Roboto-Medium.ttf", "ACaslonPro-Semibold.otf", "sanfranciscodisplay-medium-webfont.ttf", "sanfranciscodisplay-light-webfont.ttf", "sanfranciscodisplay-semibold-webfont.ttf"};
    public static final String[] fontNames = {"Francisco Medium", "Roboto", "Droid Serif", "Droid Mono", "Francisco Light", "Francisco Semibold"};

    public static void setTextSize(float textSize) {
        SharedPrefs.getInstance().putFloat("read_text_size", textSize);
    }

    public static void setTextStyle(int style) {
        SharedPrefs.getInstance().putInt("read_text_style", style);
    }

    /**
     * Defaults to index 0 when nothing was stored.
     */
    public static int getTypeFace() {
        return SharedPrefs.getInstance().getInt("read_type_face", 0);
    }

    public static void setTextSpace(float textSpace) {
        SharedPrefs.getInstance().putFloat("read_text_space", textSpace);

    }

    public static void setTypeFace(int typeFace) {
        SharedPrefs.getInstance().putInt("read_type_face", typeFace);
    }

    public static String getFontName() {
        // A stored index outside 0 to 5 makes this throw ArrayIndexOutOfBoundsException.
        return fontNames[getTypeFace()];
    }

    public static float getTextSize() {
        // Returns 18 when no size was stored.
        return SharedPrefs.getInstance().getFloat("read_text_size", 18);
    }

    public static int getTextStyle() {
        return SharedPrefs.getInstance().getInt("read_text_style", 0);
    }

    public static float getTextSpace() {
        // Returns 1.25 when no spacing was stored.
        return SharedPrefs.getInstance().getFloat("read_text_space", 1.25f);
    }

    /**
     * Indices 0, 1, 4 and 5 load "fonts/" plus the matching file name from assets, so 4 loads
     * fontFileNames[4] from that folder. Index 2 gives Typeface.SERIF, 3 gives Typeface.MONOSPACE,
     * and any other number gives Typeface.DEFAULT.
     */
    public static Typeface loadTypeface(Context context, int typefaceNumber) {
        Typeface typeface = Typeface.DEFAULT;
        switch (typefaceNumber) {
            case 0:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts" + File.separator + fontFileNames[typefaceNumber]);
                break;
            case 1:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts" + File.separator + fontFileNames[typefaceNumber]);
                break;
            case 2:
                typeface = Typeface.SERIF;
                return typeface;
            case 3:
                typeface = Typeface.MONOSPACE;
                return typeface;
            case 4:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts" + File.separator + fontFileNames[typefaceNumber]);
                break;
            case 5:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts" + File.separator + fontFileNames[typefaceNumber]);
                break;
        }
        return typeface;
    }
}
