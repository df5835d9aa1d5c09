/*
 * Builds short fade and scale animations for views, plus a touch listener with press feedback. The
 * animateFade methods start right away through view.animate() over 150 ms. The get...Animator and
 * fade...Image methods only return a configured ObjectAnimator, which the caller must start.
 * Fade-in first makes the view visible at alpha 0; animateFadeOut hides the view with INVISIBLE,
 * while fadeOutImage uses GONE. Every ObjectAnimator here is built in animateProperty, which names
 * the property by string, so ObjectAnimator sets it through the view's matching setter.
 */
package com.veldadex.euclidea.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.veldadex.euclidea.R;

public class AnimateUtils {
    public static final float BOUNCE_SCALE = 1.2F;
    public static final float PRESS_SCALE = 0.95F;
    public static final float NORMAL_SCALE = 1F;
    /**
     * MAX_SCALE and MIN_SCALE also serve as the alpha targets 1 and 0 in the image fades.
     */
    public static final float MAX_SCALE = 1F;
    public static final float MIN_SCALE = 0F;

    private static final String SCALE_X_PROPERTY = "scaleX";
    private static final String SCALE_Y_PROPERTY = "scaleY";
    private static final String ALPHA_PROPERTY = "alpha";

    private static final long ANIMATION_DURATION_MS = 150L;

    public static void animateFadeIn(final View view) {
        makeVisibleTransparent(view);
        view.animate()
                .setDuration(ANIMATION_DURATION_MS)
                .alpha(1F);
    }

    public static ObjectAnimator fadeOutImage(final ImageView view, long durationMillis) {
        // A single value animates from the current alpha down to 0.
        ObjectAnimator animator = getAlphaAnimator(view, durationMillis, MIN_SCALE);
        animator.addListener(new CustomAnimatorListener(null,
                new Runnable() {
                    @Override
                    public void run() {
                        // Only a still-visible image is set to GONE, so an INVISIBLE one keeps its
                        // state.
                        if (view.getVisibility() == View.VISIBLE) {
                            view.setVisibility(View.GONE);
                        }
                    }
                }
        ));
        return animator;
    }

    public static void animateFadeOut(final View view,
                               final Runnable onEnd) {
        // A view already faded or mid-fade (alpha 0.5, say) is not animated, and onEnd runs at
        // once instead of waiting.
        if (view.getAlpha() != 1F) {
            // Not fully opaque: skip the animation.
            if (onEnd != null) {
                onEnd.run();
            }
            return;
        }

        view.animate()
                .setDuration(ANIMATION_DURATION_MS)
                .alpha(0F)
                .withEndAction(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (view.getVisibility() == View.VISIBLE) {
                                    // INVISIBLE keeps the view's layout space, unlike GONE.
                                    view.setVisibility(View.INVISIBLE);                                }
                                if (onEnd != null) {
                                    onEnd.run();
                                }
                            }
                        });
    }

    public static AnimatedOnTouchListener getAnimatedOnTouchListener(Context context, Runnable clickAction) {
        // Each call loads fresh Animation instances, so listeners don't share animation state; the
        // returned listener has no long-press action.
        Animation pressAnimation = AnimationUtils.loadAnimation(context, R.anim.button_press_095);
        Animation releaseAnimation = AnimationUtils.loadAnimation(context, R.anim.button_release_095);

        return new AnimatedOnTouchListener(
                pressAnimation,
                releaseAnimation,
                clickAction);
    }

    public static void animateFadeOut(View view) {
        animateFadeOut(view, null);
    }

    public static void makeVisibleTransparent(View bubble) {
        bubble.setAlpha(0F);
        if (bubble.getVisibility() == View.INVISIBLE || bubble.getVisibility() == View.GONE) {
            bubble.setVisibility(View.VISIBLE);
        }
    }

    public static ObjectAnimator fadeInImage(final ImageView img, long durationMillis) {
        return getAlphaAnimator(img, durationMillis, AnimateUtils.MAX_SCALE);
    }

    public static ObjectAnimator getAlphaAnimator(View view, long durationMillis, float... values) {
        return animateProperty(view, ALPHA_PROPERTY, durationMillis, values);
    }

    public static ObjectAnimator getXAnimator(View view, long durationMillis) {
        // With one value, scaleX animates from its current value back to NORMAL_SCALE, e.g. from
        // 1.2 after a bounce down to 1.
        return getXAnimator(view, durationMillis, NORMAL_SCALE);
    }

    public static ObjectAnimator getXAnimator(View view, long durationMillis, float... values) {
        return animateProperty(view, SCALE_X_PROPERTY, durationMillis, values);
    }

    public static ObjectAnimator getYAnimator(View view, long durationMillis) {
        return getYAnimator(view, durationMillis, NORMAL_SCALE);
    }

    public static ObjectAnimator getYAnimator(View view, long durationMillis, float... values) {
        return animateProperty(view, SCALE_Y_PROPERTY, durationMillis, values);
    }

    private static ObjectAnimator animateProperty(View view, String property,
                                                  long durationMillis, float... values) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, values);
        animator.setDuration(durationMillis);
        return animator;
    }
}
