/*
 * A touch listener that makes a view act like a button: it plays a press animation on down and a
 * release animation on cancel, on up inside the view, or when the finger leaves the view. A click
 * runs on up only if the finger is still inside the bounds captured at down. A long-press action
 * runs after the system long-press timeout unless the finger has moved more than the slop. The
 * consumeTouch flag is shared between the long-press runnable and onTouch. It is reset to true on
 * each down and set to false when a long press fires or a double click is detected. It is also
 * what onTouch returns.
 */
package com.veldadex.euclidea.authorization.utils;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;

import com.veldadex.euclidea.utils.UIUtils;

public class AnimatedOnTouchListener implements View.OnTouchListener {

    private final Animation pressAnimation;
    private final Animation releaseAnimation;
    /**
     * The fixed slop of 10 is compared against raw event coordinates. ViewConfiguration's scaled
     * touch slop is not used.
     */
    private final float touchSlop = 10;
    private float downX;
    private float downY;
    private Rect pressedBounds;
    private Runnable clickAction;
    /**
     * This stays null with the three-argument constructor. In that case the long-press runnable
     * does nothing and consumeTouch stays true.
     */
    Runnable longPressAction;
    /**
     * `new Handler()` binds to the looper of the thread that constructs the listener, so the
     * long-press runnable runs on that thread.
     */
    final Handler handler = new Handler();
    Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (longPressAction != null) {
                longPressAction.run();
                // Clearing the flag means the following ACTION_UP skips the click, and onTouch
                // reports the gesture as not consumed.
                consumeTouch = false;
            }
        }
    };
    boolean consumeTouch = true;

    public AnimatedOnTouchListener(Animation pressAnimation, Animation releaseAnimation, Runnable clickAction) {
        this.clickAction = clickAction;
        this.pressAnimation = pressAnimation;
        this.releaseAnimation = releaseAnimation;
    }

    public AnimatedOnTouchListener(Animation pressAnimation, Animation releaseAnimation, Runnable clickAction, Runnable longPressAction) {
        this.clickAction = clickAction;
        this.pressAnimation = pressAnimation;
        this.releaseAnimation = releaseAnimation;
        this.longPressAction = longPressAction;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                view.startAnimation(pressAnimation);
                view.setPressed(true);
                // Drawable.setHotspot exists only from API 21, so older devices skip the ripple
                // origin.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Drawable background = view.getBackground();
                    if (background != null) {
                        background.setHotspot(event.getX(), event.getY());
                    }
                }
                // The long-press timer is cancelled on cancel, on up, or on a move beyond the
                // slop.
                handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                // The bounds are captured in the parent's coordinates. Later checks convert
                // view-local event coordinates by adding getLeft/getTop. For example, with
                // left=100 and right=180, a touch at x=30 maps to 130, which is inside.
                pressedBounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                downX = event.getX();
                downY = event.getY();
                consumeTouch = true;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                view.startAnimation(releaseAnimation);
                view.setPressed(false);
                handler.removeCallbacks(longPressRunnable);
                break;
            }
            case MotionEvent.ACTION_UP: {
                // On an up outside the captured bounds, no click runs and no release animation
                // plays here; the move handler already released the view when the finger left.
                if (pressedBounds.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
                    view.startAnimation(releaseAnimation);
                    view.setPressed(false);
                    if (consumeTouch) {
                        // When UIUtils.isDoubleClicked() returns true, the click is dropped and
                        // the touch is reported as not consumed.
                        if (!UIUtils.isDoubleClicked()) {
                            clickAction.run();
                        } else {
                            consumeTouch = false;
                        }
                    }
                }
                handler.removeCallbacks(longPressRunnable);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Leaving the bounds only releases the view visually. The long press is still
                // cancelled only by the slop check below.
                if (!pressedBounds.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
                    view.startAnimation(releaseAnimation);
                    view.setPressed(false);
                }
                // For example, with down at (20, 20), a move to (31, 20) differs by 11, which is
                // more than 10, so the pending long press is cancelled.
                if (Math.abs(downX - event.getX()) > touchSlop || Math.abs(downY - event.getY()) > touchSlop) {
                    handler.removeCallbacks(longPressRunnable);
                }
                break;
            }
        }
        return consumeTouch;
    }
}
