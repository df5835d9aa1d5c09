/*
 * Resizes the view like its parent class and also moves it from its x and y at construction to a
 * target given in dp, using the same time fraction for both.
 */
package com.veldadex.euclidea.animations;

import android.view.View;
import android.view.animation.Transformation;

public class ResizeAndPositionAnimation extends ResizeAnimation {
    private float startX;
    private float startY;
    private float x;
    private float y;

    public ResizeAndPositionAnimation(View v, double newWidthDP, double newHeightDP, double x, double y) {
        super(v, newWidthDP, newHeightDP);
        this.x = (float) dpToPx(x);
        this.y = (float) dpToPx(y);
        startX = v.getX();
        startY = v.getY();
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear: start 0px, target 100px, time 0.5 gives 50px.
        float nx = startX + (x - startX) * interpolatedTime;
        float ny = startY + (y - startY) * interpolatedTime;
        view.setX(nx);
        view.setY(ny);

        super.applyTransformation(interpolatedTime, t);
    }
}
