package com.selravel.res;

import kjv.offline.holy.bible.king.james.R;

/**
 * Styleable attribute arrays that custom views read with fixed indexes (declared in
 * res/values/attrs_find.xml, in index order).
 */
public final class AttrStyleables {

    /** 0 indicator colour, 1 indicator height, 2 selected colour, 3 selected size, 4 unselected colour, 5 unselected size. */
    public static final int[] TabIndicator = R.styleable.TabIndicator;
}
