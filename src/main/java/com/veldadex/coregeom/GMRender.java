/*
 * Draws a list of lines, arcs, points and labels onto a TextureView from a dedicated background
 * thread. The view caches its settings and figures and forwards each one to the thread whenever a
 * thread exists. When the surface becomes available, the view starts a new DrawThread and pushes
 * the cached state to it. When the surface is destroyed, it stops and joins that thread. The
 * thread repaints only while a redraw flag is set: it clears the canvas, then renders each figure
 * with coordinates and lengths scaled by the display density.
 */
package com.veldadex.coregeom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

import com.veldadex.coregeom.wrapper.GMColor;
import com.veldadex.coregeom.wrapper.GMGameControl;
import com.veldadex.coregeom.wrapper.GameArc;
import com.veldadex.coregeom.wrapper.GameCoordinate;
import com.veldadex.coregeom.wrapper.GameLabel;
import com.veldadex.coregeom.wrapper.GameLine;
import com.veldadex.coregeom.wrapper.GameObjectType;
import com.veldadex.coregeom.wrapper.GamePoint;

import java.util.ArrayList;

public class GMRender extends TextureView implements TextureView.SurfaceTextureListener {

    public DrawThread drawThread;
    public float density = 1.0f;
    /**
     * Read by the draw thread on every clear, so a change shows on the next repainted frame.
     */
    public Boolean transparentBackground = false;

    public GMGameControl gameControl;
    /**
     * Zero counts as unset and is not pushed to a new thread, which then keeps its own gray
     * default.
     */
    private int bgColor;
    private ArrayList<GMFigureWrapper> m_figures;

    public GMRender(Context context) {
        super(context);
        init(context);
    }

    public GMRender(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GMRender(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setSurfaceTextureListener(this);
        // Non-opaque so that the CLEAR mode used for a transparent background lets content behind
        // the view show through.
        this.setOpaque(false);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        drawThread = new DrawThread(this);
        // Overwrites any value given earlier through setDensity with the density from the display
        // metrics.
        density = getContext().getResources().getDisplayMetrics().density;
        if (bgColor != 0) {
            drawThread.setBGColor(this.bgColor);
        }
        if (gameControl != null) {
            drawThread.setGameControl(this.gameControl);
        }
        drawThread.setDensity(this.density);
        drawThread.running = true;
        drawThread.start();
        // Figures set before the surface existed are copied into the thread here and a repaint is
        // requested, because setFigures alone never requests one.
        if (m_figures != null) {
            drawThread.setFigures(m_figures);
            drawThread.setRedraw();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (drawThread == null)
            return true;

        drawThread.running = false;
        boolean retry = true;
        // Joins again after an interrupt, so the method returns only once the thread has exited;
        // returning true lets the TextureView release the SurfaceTexture.
        while (retry) {
            try {
                drawThread.join();
                retry = false;
            } catch (InterruptedException e) {
                Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
            }
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public void setBGColor(int color) {
        this.bgColor = color;
        if (drawThread != null) {
            drawThread.setBGColor(this.bgColor);
        }
    }

    public void setDensity(float density) {
        this.density = density;
        if (drawThread != null) {
            drawThread.setDensity(density);
        }
    }

    /**
     * Forwards the figures without requesting a repaint, so the new figures appear only after
     * setRedraw.
     */
    public void setFigures(ArrayList<GMFigureWrapper> figures) {
        this.m_figures = figures;
        if (drawThread != null) {
            drawThread.setFigures(this.m_figures);
        }
    }

    public void setGameControl(GMGameControl gameControl) {
        this.gameControl = gameControl;
        if (drawThread != null) {
            drawThread.setGameControl(gameControl);
        }
    }

    public void setRedraw() {
        if (drawThread != null) {
            drawThread.setRedraw();
        }
    }

    /**
     * Runs the render loop on its own thread while the view calls its setters; the volatile flags
     * and list reference carry those updates into the loop.
     */
    public class DrawThread extends Thread {
        private Canvas canvas;
        private volatile boolean running = false;
        /**
         * Starts true so the first loop pass paints the figures without any request.
         */
        private volatile boolean needRedraw = true;
        /**
         * Marks a request made through setRedraw that the end-of-frame check below has not yet
         * consumed.
         */
        private volatile boolean needRedrawSet = false;
        private TextureView textureView;

        private int bgColor;

        private float density = 1;

        private GMGameControl gameControl;

        private volatile ArrayList<GMFigureWrapper> m_figures;


        public DrawThread(TextureView textureView) {
            this.textureView = textureView;
            bgColor = Color.GRAY;
            m_figures = new ArrayList<>();
        }

        @Override
        public void run() {
            // клин окошка/очистить окошко
            canvas = textureView.lockCanvas(null);
            // A null canvas only skips this initial clear; the loop below locks again on its own.
            if (canvas != null) {
                clearCanvas();
                textureView.unlockCanvasAndPost(canvas);
            }
            // отшрисовать гемометрию
            while (running) {
                if (needRedraw || needRedrawSet) {
                    canvas = null;
                    try {
                        canvas = textureView.lockCanvas(null);
                        // The finally block still runs with a null canvas, and continue skips the
                        // sleep, so locking is retried at once on the next pass.
                        if (canvas == null) {
                            continue;
                        }
                        clearCanvas();
                        renderFigures(canvas);
                    } finally {
                        if (canvas != null) {
                            textureView.unlockCanvasAndPost(canvas);
                            // Trace: setRedraw sets both flags. After the first post,
                            // needRedrawSet is true, so only that flag is cleared and another
                            // frame follows. After the second post, needRedraw is cleared. Each
                            // request therefore yields two frames, and a request made while the
                            // first frame renders is covered by the second.
                            if (needRedrawSet == false) {
                                needRedraw = false;
                            } else {
                                needRedrawSet = false;
                            }
                        }
                    }
                }

                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag instead of exiting; the loop ends only when
                    // running is cleared.
                    Thread.currentThread().interrupt();
                }
            }
        }


        public void setBGColor(int color) {
            this.bgColor = color;
            setRedraw();
        }

        public void setDensity(float density) {
            this.density = density;
        }

        public void setFigures(ArrayList<GMFigureWrapper> figures) {
            // Copies the list, so later changes to the caller's list do not reach the renderer
            // until the next setFigures call. Replacing the volatile reference leaves an iteration
            // in progress on the old copy undisturbed.
            this.m_figures = new ArrayList<>(figures);
        }

        public void setGameControl(GMGameControl gameControl) {
            this.gameControl = gameControl;
        }

        public void setRedraw() {
            this.needRedraw = true;
            this.needRedrawSet = true;
        }

        private int colorFromGMColor(GMColor gameColor) {
            short red = gameColor.getRed();
            short green = gameColor.getGreen();
            short blue = gameColor.getBlue();
            return Color.argb(gameColor.getAlpha(), red, green, blue);
        }

        private int colorFromString(String colorStr) {
            String[] colorSplitStr = colorStr.split(" ");
            if (colorSplitStr.length < 3 || colorSplitStr.length > 4) {
                return 0;
            }
            float red = Float.parseFloat(colorSplitStr[0]);
            float green = Float.parseFloat(colorSplitStr[1]);
            float blue = Float.parseFloat(colorSplitStr[2]);
            float alpha = 255;
            if (colorSplitStr.length == 4) {
                alpha = Float.parseFloat(colorSplitStr[3]);
            }

            return Color.argb((int) alpha, (int) red, (int) green, (int) blue);
        }

        private void clearCanvas() {
            // CLEAR erases to fully transparent pixels; otherwise the frame is filled with
            // bgColor.
            if (transparentBackground) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            } else {
                canvas.drawColor(bgColor);
            }
        }

        private void renderFigures(Canvas canvas) {
            if (m_figures != null) {
                // Figures are drawn in list order, so later ones paint over earlier ones; types
                // other than these four are skipped.
                for (GMFigureWrapper f : m_figures) {
                    GameObjectType objType = f.type;
                    if (objType == GameObjectType.GameLineType) {
                        this.renderGameLine(canvas, f.line);
                    } else if (objType == GameObjectType.GameArcType) {
                        this.renderGameArc(canvas, f.arc);
                    } else if (objType == GameObjectType.GamePointType) {
                        this.renderGamePoint(canvas, f.point);
                    } else if (objType == GameObjectType.GameLabelType) {
                        this.renderGameLabel(canvas, f.label);
                    }
                }
            }
        }

        private void renderGameArc(Canvas canvas, GameArc gameArc) {
            GameCoordinate centerCoord = convertViewCoordsToPx(gameArc.getCenterCoord());
            float radius = convertViewLenToPx(gameArc.getRadius());
            float top = (float) centerCoord.getY() - radius;
            float bottom = (float) centerCoord.getY() + radius;
            float left = (float) centerCoord.getX() - radius;
            float right = (float) centerCoord.getX() + radius;
            RectF rectF = new RectF(left, top, right, bottom);
            boolean circle = gameArc.getCircle();
            // The angles arrive in radians, and Canvas arcs take degrees.
            float startAngle = (float) Math.toDegrees(gameArc.getStartAngle());
            float endAngle = (float) Math.toDegrees(gameArc.getEndAngle());
            boolean isClockWise = gameArc.getClockwise();
            // Example: start 350, end 10, not clockwise gives -340, which normalizes to 20, drawn
            // from 350. Clockwise with start 90 and end 0 gives 90, and drawing starts at the end
            // angle, 0.
            float sweepAngle = (!isClockWise ? endAngle - startAngle : startAngle - endAngle);

            // Normalize value to 0...360
            if (sweepAngle < 0) {
                // Exactly -360 becomes 360 rather than 0, so a full sweep still draws the whole
                // arc instead of nothing.
                if (sweepAngle != -360) {
                    sweepAngle += 360;
                } else {
                    sweepAngle = 360;
                }
            }

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);

            // background stroke
            double backWidth = gameArc.getBackWidth();
            // A nonzero back width draws a wider underlay first, so the foreground stroke sits on
            // top of it.
            if (backWidth != 0)
            {

                GMColor backColor = gameArc.getBackColor();
                paint.setColor(colorFromGMColor(backColor));
                paint.setStrokeWidth(convertViewLenToPx(backWidth));
                if (circle)
                    canvas.drawCircle((float) centerCoord.getX(), (float) centerCoord.getY(), radius, paint);
                else {
                    float arcStartAngle = startAngle;
                    if (isClockWise)
                        arcStartAngle = endAngle;
                    canvas.drawArc(rectF, arcStartAngle, sweepAngle, false, paint);
                }
            }

            // foreground stroke
            GMColor color = gameArc.getColor();
            int foreColor = colorFromGMColor(color);
            paint.setColor(foreColor);
            double width = gameArc.getWidth();
            paint.setStrokeWidth(convertViewLenToPx(width));

            // The dash effect is set only after the underlay was drawn with this same paint, so
            // the underlay is always solid.
            String dashStyle = gameArc.getDash();
            setLineDash(paint, dashStyle);
            // The circle flag ignores the angles and draws the full ring.
            if (circle)
                canvas.drawCircle((float) centerCoord.getX(), (float) centerCoord.getY(), radius, paint);
            else {
                float arcStartAngle = startAngle;
                if (isClockWise)
                    arcStartAngle = endAngle;
                canvas.drawArc(rectF, arcStartAngle, sweepAngle, false, paint);
            }
        }

        private void renderGameLabel(Canvas canvas, GameLabel label) {
            // Create a TextPaint
            TextPaint paint = new TextPaint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);

            // Set the color of the text
            GMColor fontColor = label.getFontColor();
            // An invalid font color falls back to black, and a non-positive size falls back to 17
            // view units.
            paint.setColor(fontColor.isValid() ? colorFromGMColor(fontColor) : Color.BLACK);

            // Set the font size
            double fontSizeInDP = label.getFontSize() > 0 ? label.getFontSize() : 17; // Default size if invalid
            float fontSizeInPixels = convertViewLenToPx(fontSizeInDP);
            paint.setTextSize(fontSizeInPixels);

            // Set the typeface
            String fontName = label.getFontName();
            if (fontName.isEmpty()) {
                // Use default font name
                fontName = "HelveticaNeue";
            }
            Typeface typeface = Typeface.create(fontName, Typeface.NORMAL);
            paint.setTypeface(typeface);

            // Draw the text at the specified position
            GameCoordinate point = convertViewCoordsToPx(label.getCoord());

            // Adjust for baseline position
            float baseline = (float) point.getY() + fontSizeInPixels;

            // The label coordinate acts as the top of the text, since drawText takes a baseline.
            // Example: y 10 at density 2 with size 17 gives a baseline at 20 + 34 = 54 px.
            canvas.drawText(label.getText(), (float) point.getX(), baseline, paint);
        }

        private void renderGameLine(Canvas canvas, GameLine gameLine) {
            GameCoordinate startPoint = convertViewCoordsToPx(gameLine.getStartCoord());
            GameCoordinate endPoint = convertViewCoordsToPx(gameLine.getEndCoord());

            // Render the background line (if applicable)
            double backWidth = gameLine.getBackWidth();
            if (backWidth != 0) {
                Paint backPaint = new Paint();
                backPaint.setAntiAlias(true);
                backPaint.setStyle(Paint.Style.STROKE);
                GMColor backColor = gameLine.getBackColor();
                backPaint.setColor(colorFromGMColor(backColor));
                backPaint.setStrokeWidth(convertViewLenToPx(backWidth));
                // Round caps extend each end by half the stroke width, so a wider underlay also
                // shows beyond the line's ends.
                backPaint.setStrokeCap(Paint.Cap.ROUND);

                canvas.drawLine((float) startPoint.getX(), (float) startPoint.getY(), (float) endPoint.getX(), (float) endPoint.getY(), backPaint);
            }

            // Render the foreground line
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            GMColor color = gameLine.getColor();
            paint.setColor(colorFromGMColor(color));
            paint.setStrokeWidth(convertViewLenToPx(gameLine.getWidth()));
            paint.setStrokeCap(Paint.Cap.ROUND);

            // Set dash effect if needed
            String dashPattern = gameLine.getDash();
            setLineDash(paint, dashPattern);

            canvas.drawLine((float) startPoint.getX(), (float) startPoint.getY(), (float) endPoint.getX(), (float) endPoint.getY(), paint);
        }

        private void renderGamePoint(Canvas canvas, GamePoint gamePoint) {
            // Create and configure the fill paint
            Paint fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setStyle(Paint.Style.FILL);
            GMColor color = gamePoint.getColor();
            fillPaint.setColor(colorFromGMColor(color));
            // Create and configure the stroke paint
            Paint strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            GMColor borderColor = gamePoint.getBorderColor();
            strokePaint.setColor(colorFromGMColor(borderColor));
            strokePaint.setStrokeWidth(convertViewLenToPx(gamePoint.getBorderWidth()));

            // Convert radius to pixels
            float radius = convertViewLenToPx(gamePoint.getRadius());

            // Get center coordinates
            GameCoordinate centerCoord = convertViewCoordsToPx(gamePoint.getCoord());

            // Draw the filled circle
            canvas.drawCircle((float) centerCoord.getX(), (float) centerCoord.getY(), radius, fillPaint);

            // Draw the stroke (border) if border width is not zero
            double borderWidth = gamePoint.getBorderWidth();
            // The border is drawn after the fill, so it covers the fill's edge.
            if (borderWidth != 0) {
                float borderRadius = convertViewLenToPx(gamePoint.getBorderWidth());
                float adjustedRadius = radius;
                // A stroke straddles its path, so shrinking the radius by half the border width
                // keeps the border's outer edge at the fill radius. Example: radius 5 and border 1
                // at density 2 give 10 px and 2 px, so the stroke circle has radius 9 and spans 8
                // to 10. The only unadjusted case is density 1 with a 1 px border.
                if (density != 1.0f || borderRadius != 1.0f) {
                    adjustedRadius -= borderRadius / 2;
                }
                canvas.drawCircle((float) centerCoord.getX(), (float) centerCoord.getY(), adjustedRadius, strokePaint);
            }
        }

        private void setLineDash(Paint paint, String dashStyle) {
            float[] lineHolder;
            lineHolder = extractDashPatternFromString(dashStyle);
            // An empty pattern sets no path effect, so the stroke stays solid.
            if (lineHolder.length == 0)
                return;
            // A single value is used for both the dash and the gap.
            if (lineHolder.length == 1)
                lineHolder = new float[]{lineHolder[0], lineHolder[0]};
            paint.setPathEffect(new DashPathEffect(lineHolder, 0));
        }

        private float[] extractDashPatternFromString(String dashStyle) {
            if (dashStyle == null || dashStyle.isEmpty()) {
                return new float[0];
            }
            // Values are separated by a comma or a single space, and each is scaled to pixels:
            // "4,2" at density 2 becomes {8, 4}.
            String[] dashesStr = dashStyle.split(",| ");
            float[] dashesNum = new float[dashesStr.length];
            int i = 0;
            for (String el : dashesStr) {
                float val = convertViewLenToPx(Float.parseFloat(el));
                // Any value that is zero after scaling discards the whole pattern, so the stroke
                // stays solid.
                if (val != 0) {
                    dashesNum[i] = val;
                    i = i + 1;
                } else {
                    return new float[0];
                }
            }
            return dashesNum;
        }

        private GameCoordinate convertViewCoordsToPx(GameCoordinate viewPoint) {
            // Returns a new coordinate, so the figure's own coordinates stay in view units.
            GameCoordinate pointInPx = new GameCoordinate();
            pointInPx.setX(viewPoint.getX() * this.density);
            pointInPx.setY(viewPoint.getY() * this.density);
            return pointInPx;
        }

        private float convertViewLenToPx(double viewLen) {
            return (float) (viewLen * this.density);
        }
    }
}
