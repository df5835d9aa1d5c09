/*
 * Animates a drawn hand that taps, drags and releases while the construction it draws grows with
 * it. A single AnimatorSet plays three steps in order: the tap turns angle from 0 to 25, the move
 * sweeps movePhase from 0 to 1, and the release turns angle back to 0. The move step also moves
 * this view and calls the figure's setPhase. The start and end points are shifted by a fingertip
 * offset before they are stored. The animators are built in the constructor with zero durations,
 * so callers must set each duration afterwards. preparePointingAnimator is a separate looping
 * gesture and needs setPointingRect first.
 */
package com.veldadex.euclidea.utils.tutorial;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veldadex.coregeom.wrapper.GameCoordinate;

public class TEquilateralHand extends View {

    /**
     * Pivot position as fractions of the hand frame's width and height; only
     * preparePointingAnimator uses it, to place the hand next to the pointing target.
     */
    public static final float HAND_PIVOT_POINT_X = 0.8404908f;
    public static final float HAND_PIVOT_POINT_Y = 0.77840906f;
    public static final int HAND_SIZE_WIDTH = 67;
    public static final int HAND_SIZE_HEIGHT = 67;
    public static final float TAP_ANGLE_STATE = 25.0f;
    public static final float RELEASE_ANGLE_STATE = 0.0f;
    public static final float START_PHASE = 0.0f;
    public static final float END_PHASE = 1.0f;
    private static final float POINTING_ANGLE_DOWN = 160.0f;
    private static final float POINTING_ANGLE_RIGHT = 250.0f;
    private static final long POINTING_DURATION = 1000l;
    private static final float POINTING_TRANSLATION = 100.0f;
    private static final String TAG = TEquilateralHand.class.getSimpleName();
    private static PointF pivotPosition = new PointF(HAND_PIVOT_POINT_X, HAND_PIVOT_POINT_Y);
    private float density;
    private float angle = TAP_ANGLE_STATE;
    private GameCoordinate startPoint = new GameCoordinate();
    private GameCoordinate endPoint = new GameCoordinate();
    /**
     * The frame is square because both sides use HAND_SIZE_WIDTH; the constructor scales it by
     * density, so density 2 gives 134 × 134 px.
     */
    private RectF rect = new RectF(0, 0, HAND_SIZE_WIDTH, HAND_SIZE_WIDTH);
    private RectF densityRect;
    private ObjectAnimator tapAnimator;
    private ObjectAnimator moveAnimator;
    private ObjectAnimator releaseAnimator;
    private AnimatorSet handAnimatorSet = new AnimatorSet();
    private long tapDuration;
    private long moveDuration;
    private long releaseDuration;
    private long startDelay;
    private Rect pointingRect;
    private TEquilateralFigure figure;

    public TEquilateralHand(Context context, TEquilateralFigure figure, float density) {
        super(context);
        this.density = density;
        densityRect = new RectF(0, 0, rect.width() * density, rect.height() * density);
        this.figure = figure;
        setupAnimators();
    }

    public TEquilateralHand(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TEquilateralHand(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Horizontal fingertip offset is 13.2% of the scaled frame width, so a 134 px frame gives
     * about 17.7 px.
     */
    private double getFingertipShiftForX() {
        return densityRect.width() * 0.132;
    }

    /**
     * Vertical fingertip offset is 32% of the frame height, so a 134 px frame gives about 42.9 px.
     */
    private double getFingertipShiftForY() {
        return densityRect.height() * 0.32;
    }

    @NonNull
    private GameCoordinate getTranslatedPoint(GameCoordinate point) {
        GameCoordinate fingertipPoint = new GameCoordinate();
        fingertipPoint.setX(point.getX() - getFingertipShiftForX());
        fingertipPoint.setY(point.getY() - getFingertipShiftForY());
        return fingertipPoint;
    }

    /**
     * Its name matches the "movePhase" property of moveAnimator.
     */
    @Keep
    public void setMovePhase(float phase) {
        double xStep = endPoint.getX() - startPoint.getX();
        double yStep = endPoint.getY() - startPoint.getY();

        // The same linear interpolation as TEquilateralFigure.setPhase, applied to the
        // fingertip-shifted points. The view's translation therefore trails the figure's moving
        // point by a fixed offset.
        Point movingPoint = new Point(
                (int) (startPoint.getX() + phase * xStep),
                (int) (startPoint.getY() + phase * yStep)
        );

        setTranslationX(movingPoint.x);
        setTranslationY(movingPoint.y);
        // Passes the same phase on, so the figure grows in step with the hand.
        figure.setPhase(phase);
    }

    /**
     * Runs from the constructor while every duration is still 0. The duration setters update each
     * animator later.
     */
    private void setupAnimators() {
        moveAnimator = ObjectAnimator.ofFloat(this, "movePhase", START_PHASE, END_PHASE);
        moveAnimator.setDuration(moveDuration);

        tapAnimator = ObjectAnimator.ofFloat(this, "angle", RELEASE_ANGLE_STATE, TAP_ANGLE_STATE);
        tapAnimator.setDuration(tapDuration);

        releaseAnimator = ObjectAnimator.ofFloat(this, "angle", TAP_ANGLE_STATE, RELEASE_ANGLE_STATE);
        releaseAnimator.setDuration(releaseDuration);

        handAnimatorSet.playSequentially(tapAnimator, moveAnimator, releaseAnimator);
    }

    public AnimatorSet getMoveAnimatorSet() {
        return handAnimatorSet;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        TEquilateralHandStyleKit.drawTEquilateralHand(canvas, getContext(),
                densityRect, TEquilateralHandStyleKit.ResizingBehavior.AspectFit, angle);

    }

    /**
     * Builds a looping nudge toward pointingRect. In portrait the hand points down and moves along
     * Y between handOriginY and 200 px above it; in landscape it points sideways and moves 100 px
     * along X. The angle and the fixed-axis translation are applied at once, while the animated
     * axis is left to the returned animator.
     */
    public ObjectAnimator preparePointingAnimator() {
        ObjectAnimator pointingAnimator;
        PointF pointingRectCenter = new PointF(pointingRect.centerX(), pointingRect.centerY());

        if (getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            // For example, at density 2 (frame height 134) with a rectangle centred at y 500 and
            // 100 px tall: 500 − 2 × 134 × 0.778 − 67 ≈ 224.4.
            float handOriginY = (pointingRectCenter.y - (densityRect.height() * 2.0f) * pivotPosition.y - (pointingRect.height() * 0.67f));
            pointingAnimator = ObjectAnimator.ofFloat(this, "translationY",
                    handOriginY, handOriginY - POINTING_TRANSLATION * 2f
            );
            setAngle(POINTING_ANGLE_DOWN);
            setTranslationX(pointingRectCenter.x - (densityRect.width() * pivotPosition.x * 1.1f));
        } else {
            float handOriginX = (pointingRectCenter.x - (densityRect.width() * 2.0f) * pivotPosition.x - pointingRect.width() / 2);
            pointingAnimator = ObjectAnimator.ofFloat(this, "translationX",
                    handOriginX, handOriginX - POINTING_TRANSLATION
            );
            setAngle(POINTING_ANGLE_RIGHT);
            setTranslationY(pointingRectCenter.y - (densityRect.height() * pivotPosition.y * 0.85f));
        }
        // Each leg lasts 500 ms. Infinite repeats with REVERSE move the hand out and back, so one
        // full cycle takes 1 s.
        pointingAnimator.setDuration(POINTING_DURATION / 2);
        pointingAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        pointingAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        pointingAnimator.setInterpolator(new DecelerateInterpolator());

        return pointingAnimator;
    }

    /**
     * Leaves the hand invisible and released at the fingertip-shifted start point, ready for
     * handAnimatorSet to run from the beginning.
     */
    public void resetAnimationState() {
        angle = RELEASE_ANGLE_STATE;
        setAlpha(0.0f);
        setTranslationX((float) startPoint.getX());
        setTranslationY((float) startPoint.getY());
        invalidate();
    }

    @Keep
    public void setAngle(float angle) {
        this.angle = angle;
        invalidate();
    }

    public void setEndPoint(GameCoordinate endPoint) {
        // Stores a shifted copy, so the figure's end point and the hand's end point differ by the
        // fingertip offset.
        this.endPoint = getTranslatedPoint(endPoint);
    }

    public void setMoveDuration(long moveDuration) {
        this.moveDuration = moveDuration;
        moveAnimator.setDuration(moveDuration);
    }

    public void setPointingRect(Rect pointingRect) {
        this.pointingRect = pointingRect;
    }

    public void setReleaseDuration(long releaseDuration) {
        this.releaseDuration = releaseDuration;
        releaseAnimator.setDuration(releaseDuration);
    }

    public void setStartDelay(long startDelay) {
        this.startDelay = startDelay;
        // The delay applies to the whole tap, move and release sequence, not to a single step.
        handAnimatorSet.setStartDelay(startDelay);
    }

    public void setStartPoint(GameCoordinate startPoint) {
        this.startPoint = getTranslatedPoint(startPoint);
    }

    public void setTapDuration(long tapDuration) {
        this.tapDuration = tapDuration;
        tapAnimator.setDuration(tapDuration);
    }
}
