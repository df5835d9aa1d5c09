/*
 * Animates a view's layout width and height from its size at construction to a target given in dp,
 * rewriting its layout params each frame. The start size comes from getWidth and getHeight, so the
 * view should already be laid out.
 */
package com.veldadex.euclidea.animations;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {

    protected int startWidth;
    protected int width;
    protected int startHeight;
    protected int height;
    protected View view;

    public ResizeAnimation(View v, double newWidthDP, double newHeightDP) {
        this.view = v;

        width = dpToPx(newWidthDP);
        height = dpToPx(newHeightDP);

        startWidth = v.getWidth();
        startHeight = v.getHeight();
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // Start 100px, target 200px, time 0.25 gives 125px; the cast truncates toward zero.
        int newWidth = startWidth + (int)((width - startWidth) * (interpolatedTime));
        int newHeight = startHeight + (int)((height - startHeight) * (interpolatedTime));

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        layoutParams.width = newWidth;
        layoutParams.height = newHeight;

        view.requestLayout();
    }

    /**
     * dp is multiplied by the display density and truncated, so 48dp at density 2.75 gives 132px.
     */
    public int dpToPx(double dp) {
        float density = view.getContext().getResources().getDisplayMetrics().density;
        return (int) ((dp) * density);
    }

    public void startAnimation() {
        view.startAnimation(this);
    }

    /**
     * Reports true because every frame changes the view's layout size.
     */
    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
