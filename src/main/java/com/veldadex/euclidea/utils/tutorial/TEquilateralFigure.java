/*
 * Draws one animated construction step: a line or circle that grows from startPoint toward
 * endPoint, a marker at the start point and a second marker at the figure's moving end. setPhase
 * rebuilds every path for a phase between 0 and 1 and invalidates the view. onDraw then strokes
 * and fills those paths. The paints and paths exist only when the density constructor is used, and
 * setPhase must run before the first draw for anything to appear. TEquilateralHand drives setPhase
 * while it moves.
 */
package com.veldadex.euclidea.utils.tutorial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.veldadex.coregeom.wrapper.GMFigureType;
import com.veldadex.coregeom.wrapper.GameCoordinate;
import com.veldadex.euclidea.utils.ThemeUtils;

public class TEquilateralFigure extends View {

    /**
     * Marker radius in density-independent units; setPhase multiplies it by density, so at density
     * 3.0 it is 7.5 px.
     */
    public static final float POINT_RADIUS = 2.5f;
    private static final float START_PHASE = 0.0f;

    private static final int GREY_LINE_COLOR = Color.argb(0xff, 0xa3, 0xa3, 0xa3);
    private static final int NEW_POINT_BORDER_COLOR = Color.rgb(120, 180, 235);
    private static final int NEW_POINT_FILL_COLOR = 0xffffffff;

    private GMFigureType figureType;
    private GameCoordinate startPoint = new GameCoordinate();
    private GameCoordinate endPoint = new GameCoordinate();

    private Path figurePath;
    private Path pointPath;
    private Path pointStrokePath;
    private Path newPointPath;
    private Path newPointStrokePath;

    private Paint paint;
    private Paint pointPaint;
    private Paint pointStrokePaint;
    private Paint newPointPaint;
    private Paint newPointStrokePaint;

    private float density;

    public TEquilateralFigure(Context context, float density) {
        super(context);
        this.density = density;
        // Figure lines are stroked 2 × density wide and marker outlines 1.3 × density, all in the
        // grey line colour.
        paint = setupPaintWithStrokeWidth(density * 2);
        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setColor(NEW_POINT_FILL_COLOR);
        pointStrokePaint = setupPaintWithStrokeWidth(density * 1.3f);

        // In the night theme the moving marker shares the start marker's paint objects, so both
        // markers look the same. Otherwise it gets its own white fill and an outline in the blue
        // border colour.
        if (ThemeUtils.isNightTheme(getContext())) {
            newPointPaint = pointPaint;
            newPointStrokePaint = pointStrokePaint;
        } else {
            newPointPaint = new Paint(pointPaint);
            newPointPaint.setColor(NEW_POINT_FILL_COLOR);
            newPointStrokePaint = setupPaintWithStrokeWidth(density * 1.3f);
            newPointStrokePaint.setColor(NEW_POINT_BORDER_COLOR);
        }

        figurePath = new Path();
        newPointPath = new Path();
        newPointStrokePath = new Path();
        pointPath = new Path();
        pointStrokePath = new Path();
    }

    public TEquilateralFigure(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TEquilateralFigure(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Paint setupPaintWithStrokeWidth(float strokeWidth) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(GREY_LINE_COLOR);
        paint.setStrokeWidth(strokeWidth);

        return paint;
    }


    public GameCoordinate getEndPoint() {
        return endPoint;
    }

    public GMFigureType getFigureType() {
        return figureType;
    }

    public GameCoordinate getStartPoint() {
        return startPoint;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Fills are drawn before their outlines so that each outline sits on top of the white
        // disc. The moving marker is drawn last, over the figure's end.
        canvas.drawPath(figurePath, paint);
        canvas.drawPath(pointPath, pointPaint);
        canvas.drawPath(pointStrokePath, pointStrokePaint);
        canvas.drawPath(newPointPath, newPointPaint);
        canvas.drawPath(newPointStrokePath, newPointStrokePaint);
    }

    /**
     * Hides the view and rebuilds the paths at phase 0, which leaves an empty line or a
     * zero-radius circle and both markers at the start point.
     */
    public void resetAnimationState() {
        setAlpha(0.0f);
        setPhase(START_PHASE);
    }

    public void setEndPoint(GameCoordinate endPoint) {
        this.endPoint = endPoint;
    }

    public void setFigureType(GMFigureType figureType) {
        this.figureType = figureType;
    }

    /**
     * Kept under its exact name for property-based access; TEquilateralHand.setMovePhase calls it
     * on every animation frame.
     */
    @Keep
    public void setPhase(float phase) {
        figurePath.reset();
        newPointPath.reset();
        newPointStrokePath.reset();
        pointPath.reset();
        pointStrokePath.reset();

        // The moving point is start + phase × (end − start), truncated to int. For start (100,50),
        // end (300,150) and phase 0.5 it is (200,100).
        double xStep = endPoint.getX() - startPoint.getX();
        double yStep = endPoint.getY() - startPoint.getY();

        Point movingPoint = new Point(
                (int) (startPoint.getX() + phase * xStep),
                (int) (startPoint.getY() + phase * yStep)
        );

        // The circle is centred on the start point and its radius is phase × the distance between
        // the points. For a step of (200,100) the distance is about 223.6, so phase 0.5 gives a
        // radius of about 111.8, and at phase 1 the circle passes through the end point.
        if (figureType == GMFigureType.GMCircleFigureType) {
            float circleRadius = phase * (float) Math.sqrt(
                    Math.pow(xStep, 2) + Math.pow(yStep, 2)
            );
            figurePath.addCircle((float) startPoint.getX(), (float) startPoint.getY(), circleRadius, Path.Direction.CW);
        } else if (figureType == GMFigureType.GMLineFigureType) {
            figurePath.moveTo((float) startPoint.getX(), (float) startPoint.getY());
            figurePath.lineTo((float) movingPoint.x, (float) movingPoint.y);
        }
        float radius = density * POINT_RADIUS;
        newPointPath.addCircle(movingPoint.x, movingPoint.y, radius, Path.Direction.CW);
        newPointStrokePath.addCircle(movingPoint.x, movingPoint.y, radius, Path.Direction.CW);
        pointPath.addCircle((float) startPoint.getX(), (float) startPoint.getY(), radius, Path.Direction.CW);
        pointStrokePath.addCircle((float) startPoint.getX(), (float) startPoint.getY(), radius, Path.Direction.CW);

        // Requests a redraw so that onDraw picks up the new paths.
        invalidate();
    }

    public void setStartPoint(GameCoordinate startPoint) {
        this.startPoint = startPoint;
    }
}
