/*
 * Animates the layout height of the activity's content view so it shrinks when the visible window
 * area drops by more than a quarter of the root height, and grows back when that area returns. The
 * static entry point builds an instance, and its constructor registers a global layout listener
 * that checks the heights on every layout pass. Two lazily created animators are reused; each
 * start pauses the other direction. The isCollapsed and isExpanded flags stop either direction
 * from restarting while it is already in effect.
 */
package com.veldadex.euclidea.utils;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

public class ResizeScrollViewUtils {

    private View childLayoutOfScrollView;
    /**
     * -1 marks that no layout pass has run yet; the first pass replaces it with the root view
     * height.
     */
    private int lastContentHeight = -1;
    private static final int COLLAPSING_DURATION = 900;
    private static final int EXPANDING_DURATION = 200;

    private ValueAnimator collapseAnimator = null;
    private ValueAnimator expandAnimator = null;

    private boolean isCollapsed = false;
    private boolean isExpanded = false;

    private ResizeScrollViewUtils(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // The first child of android.R.id.content is the view whose height is animated. The
        // anonymous listener registered on it holds a reference to this instance, which keeps the
        // instance in use after the factory drops it.
        childLayoutOfScrollView = content.getChildAt(0);
        childLayoutOfScrollView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        resizeContentFrameIfNeeded();
                    }
                });
    }

    private void changeScrollViewHeight(int height) {
        // This writes into the existing layout params object in place, and requestLayout makes the
        // new height take effect on the next pass.
        childLayoutOfScrollView.getLayoutParams().height = height;
        childLayoutOfScrollView.invalidate();
        childLayoutOfScrollView.requestLayout();
    }

    private int computeContentHeight() {
        Rect r = new Rect();
        // The window's visible display frame shrinks when part of the window is covered, such as
        // by the soft keyboard, so its height serves as the usable content height.
        childLayoutOfScrollView.getWindowVisibleDisplayFrame(r);
        return r.height();
    }

    private ValueAnimator createScrollViewHeightChangeAnimator(int beforeHeight, int afterHeight, long duration) {
        ValueAnimator animator = ValueAnimator.ofInt(beforeHeight, afterHeight);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                changeScrollViewHeight((int) valueAnimator.getAnimatedValue());
            }
        });
        return animator;
    }

    private ValueAnimator getCollapseAnimator(int beforeHeight, int afterHeight) {
        if (collapseAnimator == null) {
            collapseAnimator = createScrollViewHeightChangeAnimator(beforeHeight, afterHeight, COLLAPSING_DURATION);
        }
        // setIntValues replaces the start and end values on the reused animator, so each start
        // runs between the current heights rather than those from first creation.
        collapseAnimator.setIntValues(beforeHeight, afterHeight);
        return collapseAnimator;
    }

    private ValueAnimator getExpandAnimator(int beforeHeight, int afterHeight) {
        if (expandAnimator == null) {
            expandAnimator = createScrollViewHeightChangeAnimator(beforeHeight, afterHeight, EXPANDING_DURATION);
        }
        expandAnimator.setIntValues(beforeHeight, afterHeight);
        return expandAnimator;
    }

    private boolean isKeyboardShown(int contentHeight, int rootViewHeight) {
        int heightDiff = rootViewHeight - contentHeight;
        // Example: with root 2000 and content 1400, the difference is 600, which exceeds 500, so
        // the keyboard counts as shown. With content 1800, the difference of 200 does not.
        int contentViewTop = (rootViewHeight / 4);
        return heightDiff > contentViewTop;
    }

    private void pauseAnimator(ValueAnimator animator) {
        if (!animator.isPaused()) {
            animator.pause();
        }
    }

    private void resizeContentFrameIfNeeded() {
        int rootViewHeight = childLayoutOfScrollView.getRootView().getHeight();
        int contentHeight = computeContentHeight();
        if (lastContentHeight == -1) {
            lastContentHeight = rootViewHeight;
        }
        if (contentHeight != lastContentHeight) {
            // Collapsing happens once per keyboard appearance. It pauses a running expansion and
            // clears isExpanded, so the next disappearance can expand again.
            if (isKeyboardShown(contentHeight, rootViewHeight) && !isCollapsed) {
                ValueAnimator animator = getCollapseAnimator(rootViewHeight, contentHeight);
                animator.start();
                isCollapsed = true;
                if (isExpanded) {
                    pauseAnimator(expandAnimator);
                    isExpanded = false;
                }
            } else if (!isKeyboardShown(contentHeight, rootViewHeight) && isCollapsed && !isExpanded) {
                ValueAnimator animator = getExpandAnimator(contentHeight, rootViewHeight);
                animator.start();
                isExpanded = true;
                if (isCollapsed) {
                    pauseAnimator(collapseAnimator);
                    isCollapsed = false;
                }
            }
            // Storing the height makes later layout passes with an unchanged visible height do
            // nothing.
            lastContentHeight = contentHeight;
        }
    }

    /**
     * Each call registers another layout listener, so calling this twice for one activity runs two
     * resizers on the same view.
     */
    public static void resizeScrollViewIfKeyboardVisible(Activity activity) {
        new ResizeScrollViewUtils(activity);
    }

}
