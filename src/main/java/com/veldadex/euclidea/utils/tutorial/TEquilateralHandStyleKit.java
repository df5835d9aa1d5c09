/*
 * Paints the hand bitmap into a 163 × 176 design frame, fitted into a target rectangle and rotated
 * by a given angle about a fixed pivot. The frame is fitted into the target first, then the canvas
 * is translated and scaled into it. Next the canvas rotates about the pivot, is clipped to the
 * hand rectangle and scaled by 1 / density, so the decoded bitmap maps onto design units. The
 * Paint, rectangles, path and bitmap live in static caches and are reset on each call instead of
 * being allocated.
 */
package com.veldadex.euclidea.utils.tutorial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.veldadex.euclidea.R;

import java.util.Stack;

public class TEquilateralHandStyleKit {

    public static void drawTEquilateralHand(Canvas canvas, Context context,
                                            float angle) {
        // Draws at the natural design size, 163 × 176.
        drawTEquilateralHand(canvas, context, new RectF(0, 0, 163, 176), ResizingBehavior.AspectFit, angle);
    }

    /**
     * Writes into result where the source rect lands inside target; the result is always centred
     * on target. With AspectFit, fitting 163 × 176 into 134 × 134 gives factors 0.822 and 0.761.
     * The smaller one, 0.761, yields a 124.1 × 134 rectangle with its left edge near 4.95.
     */
    public static void resizingBehaviorApply(ResizingBehavior resizing, RectF rect, RectF target, RectF result) {
        if (rect.equals(target) || target == null) {
            result.set(rect);
            return;
        }

        // Stretch fills the target exactly and ignores the aspect ratio.
        if (resizing == ResizingBehavior.Stretch) {
            result.set(target);
            return;
        }

        float resizedWidthFactor = Math.abs(target.width() / rect.width());
        float resizedHeightFactor = Math.abs(target.height() / rect.height());

        float resizeFactor;
        switch (resizing) {
            case AspectFit:
                resizeFactor = Math.min(resizedWidthFactor, resizedHeightFactor);
                break;
            case AspectFill:
                resizeFactor = Math.max(resizedWidthFactor, resizedHeightFactor);
                break;
            // Center keeps the original size and only moves the rect onto the target's centre.
            case Center:
                resizeFactor = 1.0f;
                break;
            default:
                resizeFactor = 0.0f;
                break;
        }

        float resizedWidth = Math.abs(rect.width() * resizeFactor);
        float resizedHeight = Math.abs(rect.height() * resizeFactor);

        result.set(
                target.centerX() - resizedWidth / 2,
                target.centerY() - resizedHeight / 2,
                target.centerX() + resizedWidth / 2,
                target.centerY() + resizedHeight / 2
        );
    }

    public static void drawTEquilateralHand(Canvas canvas, Context context,
                                            RectF targetFrame, ResizingBehavior resizing, float angle) {

        // Scale Factor
        float density = context.getResources().getDisplayMetrics().density;

        // Initial Setup
        Stack savedGraphicsState = new Stack();
        savedGraphicsState.push(new Matrix());
        Paint paint = CacheForTEquilateralHand.paint;
        // The bitmap is decoded only when the context or resource differs from the one cached in
        // GlobalCache.
        PaintCodeBitmap hand2 = GlobalCache.hand2.get(context, R.drawable.hand2);

        // Each of the three canvas.save calls is matched by a restore below, so the caller's
        // canvas transform and clip come back unchanged.
        canvas.save();

        // Resize to Target Frame
        RectF resizedFrame = CacheForTEquilateralHand.resizedFrame;
        resizingBehaviorApply(resizing, CacheForTEquilateralHand.originalFrame,
                targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        // Maps design units onto the fitted frame.
        canvas.scale(resizedFrame.width() / 163, resizedFrame.height() / 176);

        canvas.save();

        // Rotation Transform
        canvas.translate(133.41f, 138.7f);
        ((Matrix) savedGraphicsState.peek()).postTranslate(133.41f, 138.7f);
        canvas.rotate(-angle);
        ((Matrix) savedGraphicsState.peek()).postRotate(-angle);

        // Shape Drawing
        RectF hand2Rect = CacheForTEquilateralHand.handRect;
        // The hand rectangle is given relative to the pivot and measures 109 × 164 design units.
        hand2Rect.set(-81.96f, -137.17f, 27.04f, 26.83f);
        Path hand2Path = CacheForTEquilateralHand.handPath;
        hand2Path.reset();
        hand2Path.moveTo(hand2Rect.left, hand2Rect.top);
        hand2Path.lineTo(hand2Rect.right, hand2Rect.top);
        hand2Path.lineTo(hand2Rect.right, hand2Rect.bottom);
        hand2Path.lineTo(hand2Rect.left, hand2Rect.bottom);
        hand2Path.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(hand2.getShader());
        // Hand2 Drawing
        canvas.save();
        canvas.clipPath(hand2Path);
        canvas.translate(hand2Rect.left, hand2Rect.top);

        // Undoes the density scaling of the decoded bitmap, so its pixels fit the design-unit
        // rectangle. The clip to the bitmap bounds keeps the clamped shader from painting past the
        // bitmap's edges.
        canvas.scale(1 / density, 1 / density);
        canvas.clipRect(hand2.getBounds());

        // drawPaint fills the whole clip with the bitmap shader, which draws the image.
        canvas.drawPaint(paint);
        canvas.restore();


        canvas.restore();
        canvas.restore();
    }

    public enum ResizingBehavior {
        AspectFit,
        AspectFill,
        Stretch,
        Center
    }

    public static class CacheForTEquilateralHand {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 163, 176);
        private static RectF resizedFrame = new RectF();
        private static RectF handRect = new RectF();
        private static Path handPath = new Path();


        private CacheForTEquilateralHand() {
        }
    }

    public static class GlobalCache {
        static PaintCodeBitmap hand2 = new PaintCodeBitmap();


        private GlobalCache() {
        }
    }
}
