package com.selravel.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that shows an icon glyph (the reader's back arrow); its colour follows the theme
 * through setTextColor.
 */
public class FontIconView extends AppCompatTextView {

    public FontIconView(Context context) {
        super(context);
    }

    public FontIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
