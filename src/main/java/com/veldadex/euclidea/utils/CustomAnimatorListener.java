/*
 * Adapts two optional Runnables to Animator.AnimatorListener, running startAction when the
 * animator starts and endAction when it ends; null actions are skipped and repeats are ignored.
 */
package com.veldadex.euclidea.utils;

import android.animation.Animator;

public class CustomAnimatorListener implements Animator.AnimatorListener {
    private final Runnable startAction;
    private final Runnable endAction;

    public CustomAnimatorListener(Runnable startAction, Runnable endAction) {
        this.startAction = startAction;
        this.endAction = endAction;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (startAction != null) {
            startAction.run();
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (endAction != null) {
            endAction.run();
        }
    }

    /**
     * A cancelled Animator also receives onAnimationEnd, so endAction still runs after a cancel.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
