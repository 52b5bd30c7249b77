/*
 * Returns the width in pixels that text takes when drawn by a default TextPaint at textSize.
 */
package com.selravel.utils;

import android.text.TextPaint;

public class TextMeasure {
    public static float measureTextWidth(String text,int textSize){
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        return textPaint.measureText(text);
    }
}
