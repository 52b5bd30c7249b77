/*
 * Maps highlight colour indices 0 to 4 to colour resources; ColorAdapter looks colours up here and
 * treats each key as the swatch's list position.
 */
package com.selravel.kjv.read.settings;

import java.util.TreeMap;

import kjv.offline.holy.bible.king.james.R;

/**
 * 功能: 高亮颜色管理类
 */
public class HighlightColors {

    public static TreeMap<Integer, Integer> colorMap = new TreeMap<Integer, Integer>() {{
        put(0, R.color.highlight_blue);
        put(1, R.color.highlight_green1);
        put(2, R.color.highlight_green2);
        put(3, R.color.highlight_yellow1);
        put(4, R.color.highlight_yellow2);

    }};
}
