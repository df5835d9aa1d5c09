/*
 * Turns raw touches on a view into a pressed look, a click and an optional long press. ACTION_DOWN
 * plays the press animation, records the view's bounds and the down point, and schedules
 * longPressRunnable after the system long-press timeout. MOVE and CANCEL can undo the pressed look
 * or unschedule the long press, and UP runs clickAction if it lands inside the recorded bounds.
 * The handled flag carries state between events: a long press sets it false so the following UP
 * skips the click, and onTouch returns it.
 */
package com.veldadex.euclidea.utils;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;

public class AnimatedOnTouchListener implements View.OnTouchListener {

    private final Animation pressAnimation;
    private final Animation releaseAnimation;

    private Runnable clickAction;
    private Runnable longPressAction;
    Runnable longPressRunnable;
    /**
     * Handler() binds to the Looper of the thread that builds the listener, so it must be created
     * on a thread that has one, such as the main thread.
     */
    final Handler handler = new Handler();

    private Rect pressBounds;
    private float downX;
    private float downY;
    /**
     * Pixels, compared per axis: a 12 px move in x alone exceeds it.
     */
    private final float TOUCH_SLOP = 10;

    private boolean handled = true;

    public AnimatedOnTouchListener(
            Animation pressAnimation,
            Animation releaseAnimation,
            Runnable clickAction) {
        this.clickAction = clickAction;
        this.pressAnimation = pressAnimation;
        this.releaseAnimation = releaseAnimation;

        // Setup handler for long button press.
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                if (longPressAction != null) {
                    longPressAction.run();
                    handled = false;
                }
            }
        };
    }

    public AnimatedOnTouchListener(
            Animation pressAnimation,
            Animation releaseAnimation,
            Runnable clickAction,
            Runnable longPressAction) {
        this.clickAction = clickAction;
        this.pressAnimation = pressAnimation;
        this.releaseAnimation = releaseAnimation;
        this.longPressAction =  longPressAction;

        // Setup handler for long button press.
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                // Inside this constructor the name refers to the constructor parameter, which
                // holds the same value as the field.
                if (longPressAction != null) {
                    longPressAction.run();
                    handled = false;                }
            }
        };
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.startAnimation(pressAnimation);
                v.setPressed(true);

                // setHotspot requires API 21+.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Drawable bg = v.getBackground();
                    if (bg != null)
                        bg.setHotspot(event.getX(), event.getY());
                }
                handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                // Bounds are in parent coordinates, so view-local event points are shifted by
                // getLeft/getTop before testing; e.g. left 100, top 50 and a touch at (30, 10)
                // tests (130, 60).
                pressBounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                downX = event.getX();
                downY = event.getY();
                handled = true;
                break;
            case MotionEvent.ACTION_UP:
                if (pressBounds.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                    v.startAnimation(releaseAnimation);
                    v.setPressed(false);

                    if (handled) {
                        // A click that UIUtils.isDoubleClicked flags is dropped, and the event is
                        // reported unhandled.
                        if (!UIUtils.isDoubleClicked())
                            clickAction.run();
                        else
                            handled = false;
                    }
                }
                handler.removeCallbacks(longPressRunnable);
                break;
            case MotionEvent.ACTION_MOVE:

                // Cancel press if the pointer has moved outside the view's bounds.
                if (!pressBounds.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                    v.startAnimation(releaseAnimation);
                    v.setPressed(false);
                }

                // Moving past the slop cancels the long press but not the click; only an UP
                // outside the bounds skips the click.
                if (Math.abs(downX - event.getX()) > TOUCH_SLOP || Math.abs(downY - event.getY()) > TOUCH_SLOP) {
                    handler.removeCallbacks(longPressRunnable);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                v.startAnimation(releaseAnimation);
                v.setPressed(false);
                handler.removeCallbacks(longPressRunnable);
                break;
        }
        return handled;
    }
}
