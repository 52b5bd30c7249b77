package com.selravel.base;

import kjv.offline.holy.bible.king.james.R;

/** Base of the screens that colour the status bar themselves (the reader, locate and main screens). */
public abstract class BaseActivity2 extends BaseActivity {

    public int statusBarColor = R.color.white_80;
}
