/*
 * Creates a ValueAnimator of the given duration whose frame values come from the supplied
 * evaluator, with an empty string as the single object value.
 */
package com.selravel.kjv.read.settings;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;

public class AnimUtils {
    public static ValueAnimator createValueAnimator(long duration, TypeEvaluator typeEvaluator) {
        ValueAnimator animator = new ValueAnimator();
        animator.setDuration(duration);
        animator.setObjectValues("");
        animator.setEvaluator(typeEvaluator);
        return animator;
    }
}
