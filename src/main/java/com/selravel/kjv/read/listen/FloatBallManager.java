/*
 * Shows a draggable playback ball in a system overlay window while audio plays outside the
 * listening screen. It also shows a close target that slides up from the bottom during a drag and
 * a dim full-screen mask behind the drag. The single instance builds these views, handles touch
 * and click on the ball, and registers as the audio player's progress listener, so the ball shows
 * progress and pause state. show() adds the ball and close target on the main thread and hide()
 * removes them. A release either docks the ball to the nearer side edge and saves its position,
 * or, over the close target, slides it away and hides it. The touch handler and the animators all
 * move the ball by writing into floatParams, so getFloatParams() and getCloseParams() must run,
 * through show(), before any drag or proximity check reads them.
 */
package com.selravel.kjv.read.listen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.selravel.kjv.playback.AudioPlayer;
import com.selravel.kjv.read.view.FloatBallView;
import com.selravel.kjv.read.view.FloatBallView.DisplayState;
import com.selravel.setting.billing.SettingsPrefs;
import com.selravel.utils.concurrent.TaskExecutor;
import com.selravel.utils.display.DisplayUtils;
import com.selravel.utils.prefs.SharedPrefs;

import java.lang.reflect.Field;

import kjv.offline.holy.bible.king.james.R;

public class FloatBallManager implements AudioPlayer.ProgressListener {
    /**
     * Window layout of the ball; touch moves, docking and close animations all write x or y here
     * and then push it with updateViewLayout.
     */
    private WindowManager.LayoutParams floatParams;
    /**
     * Layout of the close target; its y changes while it slides, and getCloseTargetY() reads it
     * live.
     */
    private WindowManager.LayoutParams closeParams;
    private WindowManager.LayoutParams maskParams;
    private FloatBallView floatView;
    private WindowManager windowManager;
    private ImageView closeView;//关闭
    private View maskView;//全屏
    private Context context;
    /**
     * Set as soon as animateCloseButton starts, so a drag slides the target up only once.
     */
    private boolean closeShowing;
    private ValueAnimator positionAnimator;
    private ValueAnimator closeAnimator;
    /**
     * Cached status bar height in pixels; 0 means not read yet, so a failed lookup is retried on
     * the next call.
     */
    private int statusBarHeight = 0;
    /**
     * Dock target x and release y of the last drag, kept so hide() can persist where an
     * interrupted dock was heading.
     */
    private float savedX;
    private float savedY;

    /**
     * True from the moment show()'s main-thread task starts adding windows until hide() removes
     * them.
     */
    private boolean viewAdded = false;
    private boolean maskAdded = false;
    private static FloatBallManager instance;
    /**
     * Once set by a release over the close target, show() does nothing; nothing here resets it.
     */
    public static boolean closedByUser;


    private Handler handler = new Handler();
    /**
     * Posted 3 s after docking ends to shrink the enlarged ball back to its small state.
     */
    Runnable shrinkRunnable = new Runnable() {

        @Override
        public void run() {
            animateScale(false);
        }

    };

    @SuppressLint("ClickableViewAccessibility")
    private FloatBallManager(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        initViews(context);
    }

    /**
     * Only the context passed on the first call is kept; later arguments are ignored once the
     * instance exists.
     */
    public static FloatBallManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FloatBallManager.class) {
                if (instance == null) {
                    instance = new FloatBallManager(context);
                }
            }
        }

        return instance;
    }

    //动画
    private void animateX(float startX, float endX) {
        // A new dock starts only when no animator exists; the touch handler cancels and clears any
        // running one before calling, so a later call is not dropped.
        if (positionAnimator == null) {
            positionAnimator = ValueAnimator.ofFloat(startX, endX);
            positionAnimator.setInterpolator(new AccelerateInterpolator());
            positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (floatView != null) {
                        // The interpolated float is rounded to a whole pixel, because window
                        // coordinates are ints.
                        float x = (Float) animation.getAnimatedValue();
                        floatParams.x = Math.round(x);
                        windowManager.updateViewLayout(floatView, floatParams);
                    }

                }
            });
            positionAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The end callback also fires on cancel, so clearing listeners and the field
                    // here leaves room for the next dock either way.
                    positionAnimator.removeAllUpdateListeners();
                    positionAnimator.removeAllListeners();
                    positionAnimator = null;
                    // Persists the final window position, which getFloatParams() restores the next
                    // time the ball is shown.
                    SharedPrefs.getInstance().put("float_position_x", floatParams.x);
                    SharedPrefs.getInstance().put("float_position_y", floatParams.y);


                    handler.postDelayed(shrinkRunnable, 3000);
                }
            });
            positionAnimator.setDuration(200);
            positionAnimator.start();
        }
    }

    /**
     * preX and preY are the finger's offset inside the ball taken at ACTION_DOWN. Subtracting them
     * keeps the grabbed point under the finger: a finger at (500, 800) that grabbed the ball at
     * (20, 30) puts the window at (480, 770).
     */
    private void moveFloatBall(final float x, final float y, final float preX, final float preY) {
        floatParams.x = (int) (x - preX);
        floatParams.y = (int) (y - preY);
        windowManager.updateViewLayout(floatView, floatParams);

    }

    private void initViews(final Context context) {
        // hide() drops floatView, so a later show() gets here to build a fresh ball; the close
        // target and mask are kept and reused.
        if (floatView == null) {
            floatView = new FloatBallView(context);
        }


        if (closeView == null) {
            closeView = new ImageView(context);
            closeView.setImageResource(R.drawable.ico_float_close);
        }

        if (maskView == null) {
            maskView = new View(context);
            // Translucent black that dims the screen behind a drag.
            maskView.setBackgroundColor(Color.parseColor("#29000000"));
        }


        floatView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps on the small ball only enlarge it; opening the listening screen needs the
                // ball already BIG. NEW_TASK is required because the context here need not be an
                // activity.
                if (floatView.getState() == DisplayState.BIG) {
                    Intent intent = new Intent(context, ListenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("turn_channel", 1);
                    context.startActivity(intent);
                }

            }
        });

        floatView.setOnTouchListener(new View.OnTouchListener() {
            private float preX;
            private float preY;
            private float x;
            private float y;
            private long preTime;


            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (floatView == null) {
                    return false;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Holding an already big ball cancels the pending shrink so it stays big
                        // while touched; a small ball is grown first.
                        if (floatView.getState() == DisplayState.BIG) {
                            handler.removeCallbacks(shrinkRunnable);
                        } else {
                            animateScale(true);
                            windowManager.updateViewLayout(floatView, floatParams);
                        }
                        // getX/getY are relative to the ball, giving the grab offset; raw
                        // coordinates are screen-wide, and y is shifted up by the status bar
                        // height to match the frame moveFloatBall writes into floatParams.
                        preX = event.getX();
                        preY = event.getY();
                        x = event.getRawX();
                        y = event.getRawY() - getStatusBarHeight();
                        preTime = System.currentTimeMillis();

                        if (positionAnimator != null && positionAnimator.isRunning()) {
                            positionAnimator.cancel();
                            positionAnimator = null;
                            // Cancelling ends the docking, whose end posts the shrink again.
                            handler.removeCallbacks(shrinkRunnable);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The close target and mask appear only after the finger has been down at
                        // least 100 ms, so a quick tap never shows them.
                        if (System.currentTimeMillis() - preTime >= 100 && !closeShowing) {
                            if (!maskAdded) {
                                windowManager.addView(maskView, getMaskParams());
                                windowManager.updateViewLayout(maskView, maskParams);
                                maskAdded = true;
                            }
                            animateCloseButton(true);
                        }
                        x = event.getRawX();
                        y = event.getRawY() - getStatusBarHeight();

                        // Within 32 dp of the target on both axes the ball snaps onto it: x is
                        // screen centre minus half the 64 dp ball, y the target's current y.
                        if (isNearCloseTarget(x, y, preX, preY)) {
                            floatParams.x = DisplayUtils.screenWidth / 2 - DisplayUtils.dpToPx(32);
                            floatParams.y = getCloseTargetY();
                            windowManager.updateViewLayout(floatView, floatParams);
                        } else {
                            moveFloatBall(x, y, preX, preY);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (maskAdded) {
                            windowManager.removeView(maskView);
                            maskAdded = false;
                        }

                        if (positionAnimator != null && positionAnimator.isRunning()) {
                            positionAnimator.cancel();
                            positionAnimator = null;
                        }


                        // Docking side is chosen from the ball's left edge. With screenWidth 1080
                        // and 3 px per dp, startX 600 docks right at 1080 - 192 = 888, while
                        // startX 300 docks at 0.
                        float startX = floatParams.x;

                        if (startX >= DisplayUtils.screenWidth / 2) {
                            savedX = DisplayUtils.screenWidth - DisplayUtils.dpToPx(64);
                        } else {
                            savedX = 0;
                        }
                        // y is kept as is; docking animates x only.
                        savedY = floatParams.y;


                        // from here on preTime holds how long the touch lasted
                        preTime = System.currentTimeMillis() - preTime;

                        // Released over the close target, the ball slides down off the screen and
                        // is hidden. closedByUser then makes show() refuse until it is cleared
                        // elsewhere.
                        if (isNearCloseTarget(x, y, preX, preY)) {
                            ValueAnimator anim = ValueAnimator.ofInt(DisplayUtils.screenHeight - 300, DisplayUtils.screenHeight + getStatusBarHeight());
                            anim.setDuration(100);
                            anim.start();
                            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    int y = (int) animation.getAnimatedValue();
                                    floatParams.y = y;
                                    windowManager.updateViewLayout(floatView, floatParams);
                                }
                            });
                            anim.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    hide();
                                    closedByUser = true;
                                }
                            });

                        } else {
                            animateX(startX, savedX);
                        }


                        // Runs only when the close target was shown, which also covers drags held
                        // at least 100 ms; y is clamped between the system status bar height and
                        // the screen height less the ball and the status bar.
                        if (closeShowing) { //悬浮按钮不能飞出屏幕，y轴保持在屏幕内
                            if (floatParams.y < DisplayUtils.screenHeight / 2 && floatParams.y <= getSystemStatusBarHeight()) {
                                floatParams.y = getSystemStatusBarHeight();
                            } else if (floatParams.y > DisplayUtils.screenHeight / 2 && floatParams.y > DisplayUtils.screenHeight - DisplayUtils.dpToPx(64) - getStatusBarHeight()) {
                                floatParams.y = DisplayUtils.screenHeight - DisplayUtils.dpToPx(64) - getStatusBarHeight();
                            }

                            windowManager.updateViewLayout(floatView, floatParams);
                            // Slides the close target back below the screen once the drag ends.
                            animateCloseButton(false);
                        }
                        break;
                }

                // a short touch counts as a click
                if (preTime <= 100) {
                    // On DOWN and MOVE preTime still holds a timestamp, far above 100, so this
                    // passes only after UP when the whole touch took at most 100 ms.
                    floatView.performClick();
                }
                return true;
            }
        });


        AudioPlayer.getInstance().setProgressListener(this);
    }

    private void animateCloseButton(final boolean show) {
        // Set before animating so the MOVE branch does not restart the slide on every event.
        closeShowing = show;
        // A running slide is cancelled so two animators never fight over closeParams.y; the new
        // one always starts from its fixed end point, not from where the old one stopped.
        if (closeAnimator != null && closeAnimator.isRunning()) {
            closeAnimator.cancel();
        }

        if (show) {
            // Slides in 100 ms from just below the screen, status bar height plus 24 dp past the
            // bottom, up to 300 px above the bottom edge.
            closeAnimator = ValueAnimator.ofInt(DisplayUtils.screenHeight + getStatusBarHeight() + DisplayUtils.dpToPx(24), DisplayUtils.screenHeight - 300);
            closeAnimator.setDuration(100);
            closeAnimator.start();
            closeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int y = (int) animation.getAnimatedValue();
                    closeParams.y = y;
                    windowManager.updateViewLayout(closeView, closeParams);
                }
            });
        } else {
            closeAnimator = ValueAnimator.ofInt(DisplayUtils.screenHeight - 300, DisplayUtils.screenHeight + getStatusBarHeight() + DisplayUtils.dpToPx(24));
            closeAnimator.setDuration(100);
            closeAnimator.start();
            closeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int y = (int) animation.getAnimatedValue();
                    closeParams.y = y;
                    windowManager.updateViewLayout(closeView, closeParams);
                }
            });
        }

    }

    private int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            try {
                // Reads the status bar dimen id by reflection on the platform's internal resource
                // class; any failure is printed and leaves the cached value at 0.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int resourceId = (Integer) field.get(o);
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return statusBarHeight;
    }

    private int getSystemStatusBarHeight() {
        int result = 0;
        // Looks up the public framework dimen by name each call, without caching; it returns 0
        // when the resource id is not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public int getCloseTargetY() {
        // The target moves while it slides, so the snap and the proximity test follow its current
        // position rather than its final one.
        return closeParams.y;
    }


    @Override
    public void onPercentChanged(int percent) {
        // Any percent of 1 or less, including 0, shows as 1.
        if (percent <= 1) {
            if (floatView != null) {
                floatView.setProgress(1);
            }
        } else {
            if (floatView != null) {
                floatView.setProgress(percent);
            }
        }
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        if (floatView != null) {
            // The view takes a paused flag, so the playing state is inverted.
            floatView.setPaused(!isPlaying);
        }
    }

    public boolean isNearCloseTarget(float x, float y, float preX, float preY) {
        // Rebuilds the ball's top-left from the touch point minus the grab offset, the same way
        // moveFloatBall does.
        int ballX = (int) (x - preX);
        int ballY = (int) (y - preY);
        // Compares that corner with the target's top-left, whose x is the screen centre minus 32
        // dp since the 64 dp target is centred, and whose y is closeParams.y. With 1080 px width
        // and 96 px per 32 dp, target x is 444 and ballX 348 to 540 counts as near; bounds are
        // inclusive.
        if (ballX - (DisplayUtils.screenWidth / 2 - DisplayUtils.dpToPx(32)) <= DisplayUtils.dpToPx(32) && ballX - (DisplayUtils.screenWidth / 2 - DisplayUtils.dpToPx(32)) >= -DisplayUtils.dpToPx(32)
                && ballY - getCloseTargetY() <= DisplayUtils.dpToPx(32) && ballY - getCloseTargetY() >= -DisplayUtils.dpToPx(32)) {
            return true;
        } else {
            return false;
        }
    }

    public void animateScale(boolean isBig) {
        ObjectAnimator scaleXAnimator;
        ObjectAnimator scaleYAnimator;
        ObjectAnimator translationXAnimator;
        ObjectAnimator translationYAnimator;
        AnimatorListenerAdapter endListener;

        // Growing doubles the scale in 100 ms and shifts the ball by dp offsets, starting from 16
        // dp on the left half or 32 dp on the right, the same split show() uses with setX.
        if (isBig) {
            scaleXAnimator = ObjectAnimator.ofFloat(floatView, "scaleX", 1, 2.0f);
            scaleYAnimator = ObjectAnimator.ofFloat(floatView, "scaleY", 1, 2.0f);
            translationXAnimator = ObjectAnimator.ofFloat(floatView, "translationX", (floatParams.x <= DisplayUtils.screenWidth / 2) ?
                    DisplayUtils.dpToPx(16) : DisplayUtils.dpToPx(32), DisplayUtils.dpToPx(32));
            translationYAnimator = ObjectAnimator.ofFloat(floatView, "translationY", DisplayUtils.dpToPx(16), DisplayUtils.dpToPx(32));
            scaleXAnimator.setDuration(100);
            scaleYAnimator.setDuration(100);
            translationXAnimator.setDuration(100);
            translationYAnimator.setDuration(100);
            scaleXAnimator.start();
            scaleYAnimator.start();
            translationXAnimator.start();
            translationYAnimator.start();
            endListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (floatView != null) {
                        floatView.setState(DisplayState.BIG);
                    }
                }
            };
        } else {
            // Shrinking takes 400 ms and returns the ball to the small offsets: x 0 on the left
            // half or 32 dp on the right, y 16 dp.
            scaleXAnimator = ObjectAnimator.ofFloat(floatView, "scaleX", 2.0f, 1);
            scaleYAnimator = ObjectAnimator.ofFloat(floatView, "scaleY", 2.0f, 1);
            translationXAnimator = ObjectAnimator.ofFloat(floatView, "translationX", DisplayUtils.dpToPx(32),
                    floatParams.x <= DisplayUtils.screenWidth / 2 ? 0 : DisplayUtils.dpToPx(32));
            translationYAnimator = ObjectAnimator.ofFloat(floatView, "translationY", DisplayUtils.dpToPx(32), DisplayUtils.dpToPx(16));
            scaleXAnimator.setDuration(400);
            scaleYAnimator.setDuration(400);
            translationXAnimator.setDuration(400);
            translationYAnimator.setDuration(400);
            scaleXAnimator.start();
            scaleYAnimator.start();
            translationXAnimator.start();
            translationYAnimator.start();

            endListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (floatView != null) {
                        floatView.setState(DisplayState.SMALL);
                    }
                }
            };
        }
        // The listener sits on the scaleX animator only. Since all four animators share one
        // duration, the display state changes when the whole scale finishes.
        scaleXAnimator.addListener(endListener);
    }

    public boolean canShowFloat() {
        boolean permission = true;
        // Runtime overlay permission exists only from API 23; below that only the user setting
        // decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission = Settings.canDrawOverlays(context);
        }
        return permission && SettingsPrefs.isMusicWindowOpen();
    }

    public void show() {
        if (!canShowFloat()) {
            return;
        }
        // The ball is not shown while the listening screen is in front, nor after the user
        // dismissed it.
        if (ListenActivity.resumed) {
            return;
        }
        if (closedByUser) {
            return;
        }
        // Nothing happens if the ball is already added or the player's playing flag is off; all
        // window work is posted to the main thread.
        if (!viewAdded && AudioPlayer.getInstance().playing) {
            TaskExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (windowManager != null) {
                            if (floatView == null) {
                                initViews(context);
                            }

                            floatView.setPaused(!AudioPlayer.getInstance().isPlaying());
                            viewAdded = true;
                            floatView.setState(DisplayState.SMALL);
                            // getFloatParams and getCloseParams rebuild both layouts, restoring
                            // the saved ball position and parking the close target below the
                            // screen.
                            windowManager.addView(floatView, getFloatParams());
                            windowManager.addView(closeView, getCloseParams());
                            windowManager.updateViewLayout(floatView, floatParams);
                            windowManager.updateViewLayout(closeView, closeParams);

                            // When paused, progress is taken from the pause position: 30000 of
                            // 120000 gives 25. The duration check avoids dividing by zero.
                            if (!AudioPlayer.getInstance().isPlaying() && AudioPlayer.getInstance().getDuration() > 0) {
                                floatView.setProgress((int) (AudioPlayer.getInstance().getPausePosition() * 100 / AudioPlayer.getInstance().getDuration()));
                            }

                            // Places the small ball inside its window with the same offsets the
                            // shrink animation ends on, by side of the screen.
                            floatView.setY(DisplayUtils.dpToPx(16));
                            if (floatParams.x <= DisplayUtils.screenWidth / 2) {
                                floatView.setX(0);
                            } else {
                                floatView.setX(DisplayUtils.dpToPx(32));
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    public void hide() {
        if (viewAdded) {
            // The cancel runs the dock's end callback, which saves the mid-slide position; the
            // writes here follow it, so the dock target is what gets saved.
            if (positionAnimator != null && positionAnimator.isRunning()) {
                positionAnimator.cancel();
                positionAnimator = null;
                SharedPrefs.getInstance().put("float_position_x", (int) savedX);
                SharedPrefs.getInstance().put("float_position_y", (int) savedY);
            }
            TaskExecutor.postToMainThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (windowManager != null && floatView != null && closeView != null) {
                            // Drops the shrink that the docking end may have posted, since it
                            // would animate a removed view.
                            handler.removeCallbacks(shrinkRunnable);
                            windowManager.removeView(floatView);
                            windowManager.removeView(closeView);
                            // Stops the ball's timer before the reference is dropped, and clearing
                            // the flag lets show() add a new ball later.
                            floatView.cancelTimer();
                            floatView = null;
                            viewAdded = false;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    public WindowManager.LayoutParams getFloatParams() {
        if (floatParams == null) {
            floatParams = new WindowManager.LayoutParams();
        }
        // Overlay windows must use TYPE_APPLICATION_OVERLAY from API 26; older versions use
        // TYPE_PHONE.
        floatParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;

        floatParams.width = DisplayUtils.dpToPx(64);
        floatParams.height = DisplayUtils.dpToPx(64);
        floatParams.format = PixelFormat.RGBA_8888;
        floatParams.gravity = Gravity.START | Gravity.TOP;
        // Not focusable keeps keys with the app below, and not touch modal lets touches outside
        // the 64 dp square pass through.
        floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_FULLSCREEN;
        floatParams.x = SharedPrefs.getInstance().getInt("float_position_x", 0);
        // Saved position wins; the first show uses x 0 and y 300 dp above the bottom.
        floatParams.y = SharedPrefs.getInstance().getInt("float_position_y", DisplayUtils.screenHeight - DisplayUtils.dpToPx(300));

        return floatParams;
    }

    public WindowManager.LayoutParams getCloseParams() {
        if (closeParams == null) {
            closeParams = new WindowManager.LayoutParams();
        }
        closeParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;

        closeParams.width = DisplayUtils.dpToPx(64);
        closeParams.height = DisplayUtils.dpToPx(64);
        closeParams.format = PixelFormat.RGBA_8888;
        closeParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // Not touchable, so the target never takes the touch away from the ball being dragged over
        // it.
        closeParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        closeParams.x = 0;
        // Starts hidden below the screen; x 0 with centre-horizontal gravity keeps it centred.
        closeParams.y = DisplayUtils.screenHeight + getStatusBarHeight() + DisplayUtils.dpToPx(24);

        return closeParams;
    }

    public WindowManager.LayoutParams getMaskParams() {
        if (maskParams == null) {
            maskParams = new WindowManager.LayoutParams();
        }
        maskParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;

        // Full width and twice the screen height, starting 100 px above the top, so the dim covers
        // the whole screen.
        maskParams.width = DisplayUtils.screenWidth;
        maskParams.height = DisplayUtils.screenHeight * 2;
        maskParams.format = PixelFormat.RGBA_8888;
        maskParams.gravity = Gravity.START | Gravity.TOP;
        // Not touchable, so the ball keeps getting the drag's move events while the mask is shown.
        maskParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        maskParams.x = 0;
        maskParams.y = -100;

        return maskParams;
    }

}
