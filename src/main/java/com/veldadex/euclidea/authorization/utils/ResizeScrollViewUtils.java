/*
 * Shrinks the activity's root content view while the soft keyboard is up and grows it back once it
 * goes away. A layout listener runs checkKeyboardVisibility on each layout pass; it compares the
 * window's visible frame with the root view height and starts one of two reused animators that
 * write into the view's layout height. The two flags record the last transition so each starts
 * once and pauses the other.
 */
package com.veldadex.euclidea.authorization.utils;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

public class ResizeScrollViewUtils {

    /**
     * -1 marks that no layout pass has been seen yet; the first check replaces it with the screen
     * height.
     */
    private int previousVisibleHeight = -1;

    private static final int EXPAND_DURATION_MS = 900;
    private static final int COLLAPSE_DURATION_MS = 200;

    private View contentView;
    private ValueAnimator expandAnimator = null;
    private ValueAnimator collapseAnimator = null;
    private boolean isContentShrunk = false;
    private boolean isContentRestoring = false;

    /**
     * Takes child 0 of android.R.id.content, so a content view must already be set; the anonymous
     * listener holds this instance alive with the view tree.
     */
    private ResizeScrollViewUtils(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkKeyboardVisibility();
            }
        });
    }

    final void checkKeyboardVisibility() {
        int screenHeight = contentView.getRootView().getHeight();
        int visibleHeight = this.getVisibleHeight();

        if (previousVisibleHeight == -1) {
            previousVisibleHeight = screenHeight;
        }

        // Passes that leave the visible height unchanged return at once, so flags and animators
        // change only on real resizes.
        boolean heightChanged = visibleHeight != previousVisibleHeight;
        if (!heightChanged) return;

        // Example: screen 2000, visible 1200 hides 800, more than 500, so the content animates
        // from 2000 down to 1200 over 900 ms and a running collapse is paused.
        if (isKeyboardVisible(visibleHeight, screenHeight) && !isContentShrunk) {
            ValueAnimator animator = getExpandAnimator(screenHeight, visibleHeight);
            animator.start();
            isContentShrunk = true;

            if (isContentRestoring) {
                pauseAnimator(collapseAnimator);
                isContentRestoring = false;
            }
        } else if (!isKeyboardVisible(visibleHeight, screenHeight) && isContentShrunk && !isContentRestoring) {
            // Reached only after a shrink and while no restore is marked, animating back to full
            // screen height in 200 ms.
            ValueAnimator animator = getCollapseAnimator(visibleHeight, screenHeight);
            animator.start();
            isContentRestoring = true;

            if (isContentShrunk) {
                pauseAnimator(expandAnimator);
                isContentShrunk = false;
            }
        }

        previousVisibleHeight = visibleHeight;
    }

    private ValueAnimator createAnimator(int startValue, int endValue, long duration) {
        ValueAnimator animator = ValueAnimator.ofInt(startValue, endValue);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setContentHeight((Integer) animation.getAnimatedValue());
            }
        });
        return animator;
    }

    /**
     * requestLayout makes the new height take effect; invalidate redraws the view.
     */
    private void setContentHeight(int value) {
        contentView.getLayoutParams().height = value;
        contentView.invalidate();
        contentView.requestLayout();
    }

    private void pauseAnimator(ValueAnimator animator) {
        if (!animator.isPaused()) {
            animator.pause();
        }
    }

    /**
     * The instance is not returned; it lives on through the layout listener it registers.
     */
    public static void attachTo(Activity activity) {
        new ResizeScrollViewUtils(activity);
    }

    // the keyboard counts as shown when it hides more than a quarter of the screen
    private boolean isKeyboardVisible(int visibleHeight, int screenHeight) {
        return (screenHeight - visibleHeight) > (screenHeight / 4);
    }

    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.height();
    }

    /**
     * Built once; each call sets the heights it is given as the start and end values.
     */
    private ValueAnimator getExpandAnimator(int screenHeight, int visibleHeight) {
        if (expandAnimator == null) {
            expandAnimator = createAnimator(screenHeight, visibleHeight, EXPAND_DURATION_MS);
        }
        expandAnimator.setIntValues(screenHeight, visibleHeight);

        return expandAnimator;
    }

    private ValueAnimator getCollapseAnimator(int visibleHeight, int screenHeight) {
        if (collapseAnimator == null) {
            collapseAnimator = createAnimator(visibleHeight, screenHeight, COLLAPSE_DURATION_MS);
        }
        collapseAnimator.setIntValues(visibleHeight, screenHeight);

        return collapseAnimator;
    }

}
