/*
 * Plays a staggered "pop" across a list of views. Each view scales up to 1.1 over 180 ms, then
 * scales down over 120 ms, and its child with lockedLayoutId is hidden through a listener on the X
 * scale-down animator. All per-view sets run together with start delays of i times stagger. The
 * callback learns whether the whole sequence ran without being cancelled, and scales are reset to
 * 1 either way. An empty list calls back true at once and returns null.
 */
package com.veldadex.euclidea.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.veldadex.euclidea.utils.AnimateUtils;
import com.veldadex.euclidea.utils.CustomAnimatorListener;

import java.util.ArrayList;
import java.util.List;

public final class UnlockSequence {
    private static final long STAGGER = 40L;
    private static final long MAX_STAGGER = 160L;
    private static final long SCALE_UP_DURATION = 180L;
    private static final float SCALE_UP = 1.1f;
    private static final long SCALE_DOWN_DURATION = 120L;

    public interface Callback {
        void onFinished(boolean success);
    }

    private UnlockSequence() {}

    public static AnimatorSet start(final List<View> items, final int lockedLayoutId, final Callback callback) {
        if (items.isEmpty()) {
            callback.onFinished(true);
            return null;
        }

        final AnimatorSet seq = new AnimatorSet();

        final long stagger;
        if (items.size() > 1) {
            // Caps the total spread at 160 ms: 3 items give min(40, 80) = 40, and 9 items give
            // min(40, 20) = 20 (integer division).
            stagger = Math.min(STAGGER, MAX_STAGGER / (items.size() - 1));
        } else {
            stagger = 0;
        }

        List<Animator> animators = new ArrayList<>();

        for(int i = 0; i < items.size(); ++i) {
            final View item = items.get(i);

            ObjectAnimator scXUp = AnimateUtils.getXAnimator(item, SCALE_UP_DURATION, SCALE_UP);
            ObjectAnimator scYUp = AnimateUtils.getYAnimator(item, SCALE_UP_DURATION, SCALE_UP);

            Animator scXDown = AnimateUtils.getXAnimator(item, SCALE_DOWN_DURATION);
            ObjectAnimator scYDown = AnimateUtils.getYAnimator(item, SCALE_DOWN_DURATION);

            scXDown.addListener(new CustomAnimatorListener(new Runnable() {
                @Override
                public void run() {
                    View lockProgress = item.findViewById(lockedLayoutId);
                    // Views without that child are left untouched.
                    if (lockProgress != null) {
                        lockProgress.setVisibility(View.INVISIBLE);
                    }
                }
            }, null));

            AnimatorSet animSet = new AnimatorSet();
            animSet.play(scXUp).with(scYUp);
            // The scale-down pair starts only after the X scale-up has finished.
            animSet.play(scXDown).with(scYDown).after(scXUp);
            animSet.setStartDelay(i * stagger);
            animators.add(animSet);
        }

        seq.playTogether(animators);
        seq.addListener(new AnimatorListenerAdapter() {
            // Android calls onAnimationEnd after a cancel as well, so this flag is what tells the
            // two outcomes apart.
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                for(View item:items) {
                    // Scales are reset even after a cancel, so no view stays enlarged.
                    item.setScaleX(1);
                    item.setScaleY(1);
                }

                callback.onFinished(!cancelled);
            }
        });

        seq.start();

        // Returned so the caller can cancel the sequence.
        return seq;
    }
}
