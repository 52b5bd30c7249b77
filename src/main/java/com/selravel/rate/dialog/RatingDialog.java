/*
 * Shows a rating prompt with a looping hint animation; its star buttons lead either to the store
 * or to an in-app rating screen. onCreate wires the buttons, creates the handler and calls
 * animateStars, which blanks the animated stars and queues message 0. RatingHandler then lights
 * one star per message every 500 ms and plays the hand gesture on message 4. Message 5 arrives
 * 2200 ms after that and calls animateStars again, so the cycle repeats. Any star or the close
 * button calls finishRating, which clears queued messages before dismissing; onDetachedFromWindow
 * clears them as well.
 */
package com.selravel.rate.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.selravel.rate.activity.RatingActivity;
import com.selravel.utils.MarketUtils;

import java.lang.ref.SoftReference;

import kjv.offline.holy.bible.king.james.R;

public class RatingDialog extends Dialog implements View.OnClickListener {
    /**
     * Holds only the four stars from the second to the fifth. Index 0 is the second star, and the
     * first star is never animated.
     */
    private ImageView[] starViews;
    private ImageView handImage;

    /**
     * Created in onCreate; animateStars, finishRating and onDetachedFromWindow all assume it is
     * already set.
     */
    private RatingHandler handler;

    /**
     * Static, and holding the dialog only through a SoftReference, so queued messages do not keep
     * a strong reference to the dialog.
     */
    private static class RatingHandler extends Handler {
        SoftReference<RatingDialog> dialogRef;

        RatingHandler(RatingDialog dialog) {
            this.dialogRef = new SoftReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            RatingDialog dialog = dialogRef.get();
            // Once the reference has been cleared, the message is dropped and the chain ends,
            // because no further message is queued.
            if (dialog == null) {
                return;
            }
            switch (msg.what) {
                // Each star case fades one star in over 300 ms and queues the next case 500 ms
                // later: stars light at about 500, 1000, 1500 and 2000 ms, and the hand starts at
                // 2500 ms.
                case 0:
                    dialog.starViews[0].setImageDrawable(dialog.getContext().getResources().getDrawable(R.drawable.rating_star_full));
                    ObjectAnimator.ofFloat(dialog.starViews[0], "alpha", 0.3f, 1f).setDuration(300).start();
                    dialog.handler.sendEmptyMessageDelayed(1, 500);
                    break;
                case 1:
                    dialog.starViews[1].setImageDrawable(dialog.getContext().getResources().getDrawable(R.drawable.rating_star_full));
                    ObjectAnimator.ofFloat(dialog.starViews[1], "alpha", 0.3f, 1f).setDuration(300).start();
                    dialog.handler.sendEmptyMessageDelayed(2, 500);
                    break;
                case 2:
                    dialog.starViews[2].setImageDrawable(dialog.getContext().getResources().getDrawable(R.drawable.rating_star_full));
                    ObjectAnimator.ofFloat(dialog.starViews[2], "alpha", 0.3f, 1f).setDuration(300).start();
                    dialog.handler.sendEmptyMessageDelayed(3, 500);
                    break;
                case 3:
                    dialog.starViews[3].setImageDrawable(dialog.getContext().getResources().getDrawable(R.drawable.rating_star_full));
                    ObjectAnimator.ofFloat(dialog.starViews[3], "alpha", 0.3f, 1f).setDuration(300).start();
                    dialog.handler.sendEmptyMessageDelayed(4, 500);
                    break;
                case 4:
                    // Moves the hand from 75 px below its layout position to 70 px above it. The
                    // blink and the return move below bring it back to 75.
                    ObjectAnimator upAnimator = ObjectAnimator.ofFloat(dialog.handImage, "translationY", 75, -70).setDuration(800);
                    upAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            dialog.handImage.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Shrinks the hand to 90% around its centre and reverses once, so the
                            // press takes 2 × 300 = 600 ms.
                            Animation blinkAnimation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
                                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            blinkAnimation.setDuration(300);
                            blinkAnimation.setRepeatMode(Animation.REVERSE);
                            blinkAnimation.setRepeatCount(1);
                            dialog.handImage.startAnimation(blinkAnimation);

                            blinkAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    ObjectAnimator.ofFloat(dialog.handImage, "translationY", -70, 75).setDuration(800).start();
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    upAnimator.start();
                    // 2200 ms matches the gesture: 800 ms up, 600 ms blink and 800 ms down. The
                    // stars reset just as the hand finishes.
                    dialog.handler.sendEmptyMessageDelayed(5, 2200);
                    break;
                // Clears the stars and queues message 0, so the animation repeats until
                // finishRating or the window's detaching removes pending messages.
                case 5:
                    dialog.animateStars();
                default:
                    break;
            }
        }
    }

    public RatingDialog(Context context) {
        super(context, R.style.Theme_Transparent);
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        // Star ids map to 0-based sizes: the first star sends 0 and the fourth sends 3.
        switch (v.getId()) {
            case R.id.btn_star1:
                openRatingActivity(0);
                break;
            case R.id.btn_star2:
                openRatingActivity(1);
                break;
            case R.id.btn_star3:
                openRatingActivity(2);
                break;
            case R.id.btn_star4:
                openRatingActivity(3);
                break;
            case R.id.btn_star5:
                try {
                    // The fifth star tries the store first. If that throws, the rating screen
                    // opens with size 4.
                    MarketUtils.goToMarket(getContext());
                } catch (Exception ignored) {
                    // store could not be opened, fall back to the in-app rating screen
                    openRatingActivity(4);
                }
                break;
            // Close has no action of its own; it only reaches finishRating below.
            case R.id.btn_close:
                break;
            default:
                // Taps on any other view return here and leave the dialog and the animation
                // running.
                return;
        }
        finishRating();
    }

    private void animateStars() {
        for (ImageView imageView : starViews) {
            // All four animated stars go back to empty before message 0 lights them again in
            // order.
            imageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.rating_star_null));
        }
        handler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * size is the 0-based star index, passed as the "size" extra.
     */
    private void openRatingActivity(int size) {
        Intent intent = new Intent(getContext(), RatingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("size", size);
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }

    private void finishRating() {
        // A null token removes every pending message, which stops the star loop before the dialog
        // closes.
        handler.removeCallbacksAndMessages(null);
        dismiss();
    }

    /**
     * An outside tap or the host screen closing removes the window too; the loop stops with it.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_new_rating);

        // Must come before animateStars at the end of onCreate, which queues its first message on
        // this handler.
        handler = new RatingHandler(this);

        ImageView star1 = findViewById(R.id.btn_star1);
        star1.setOnClickListener(this);
        ImageView star2 = findViewById(R.id.btn_star2);
        star2.setOnClickListener(this);
        ImageView star3 = findViewById(R.id.btn_star3);
        star3.setOnClickListener(this);
        ImageView star4 = findViewById(R.id.btn_star4);
        star4.setOnClickListener(this);
        ImageView star5 = findViewById(R.id.btn_star5);
        star5.setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);

        TextView contentText = findViewById(R.id.content_text);
        handImage = findViewById(R.id.iv_hand);
        // The app name is formatted into the rate_content string.
        contentText.setText(String.format(getContext().getString(R.string.rate_content),
                getContext().getString(R.string.app_name)));

        // star1 is left out on purpose, so the hint lights the second to fifth stars only.
        starViews = new ImageView[]{star2, star3, star4, star5};

        animateStars();
    }
}
