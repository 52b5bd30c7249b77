package com.selravel.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that writes its text out letter by letter when {@link #playAnimation} is called,
 * then tells the listener. It may start invisible: the animation shows it. The splash screen's
 * bottom line uses it.
 */
public class DiyText extends AppCompatTextView {

    /** Time each letter takes to appear. */
    private static final long LETTER_DURATION = 40;

    private CharSequence fullText;

    public DiyText(Context context) {
        super(context);
    }

    public DiyText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiyText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void playAnimation(final OnAnimationEndListener listener) {
        fullText = getText();
        setText("");
        setVisibility(VISIBLE);
        final int length = fullText.length();
        ValueAnimator animator = ValueAnimator.ofInt(0, length);
        animator.setDuration(Math.max(1, length) * LETTER_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(fullText.subSequence(0, (Integer) animation.getAnimatedValue()));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setText(fullText);
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        animator.start();
    }

    public interface OnAnimationEndListener {
        void onAnimationEnd();
    }
}
