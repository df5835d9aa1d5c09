/*
 * Caches one bitmap with its bounds rectangle and a shader that clamps at the edges, and rebuilds
 * all three only when the source changes. Both get overloads return this, so a caller can chain
 * getBounds or getShader straight after them. The first overload decodes a drawable resource for a
 * context, and the second adopts a given Bitmap. Before either get runs, bounds and shader are
 * null.
 */
package com.veldadex.euclidea.utils.tutorial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.RectF;
import android.graphics.Shader;

import java.lang.ref.WeakReference;

class PaintCodeBitmap {
    private WeakReference<Context> context;
    private int resource;
    private Bitmap bitmap;
    private RectF bounds;
    private BitmapShader shader;

    public PaintCodeBitmap() {
    }

    public PaintCodeBitmap get(Context context, int resource) {
        // The resource is decoded again when no context is held, when the weakly held context was
        // collected or is a different object, or when the resource id differs; otherwise the
        // earlier decode is reused.
        if (this.context == null || this.context.get() != context || this.resource != resource) {
            this.context = new WeakReference<>(context);
            this.resource = resource;
            bitmap = BitmapFactory.decodeResource(context.getResources(), resource);
            bounds = new RectF(0, 0, (float) (bitmap.getWidth()), (float) (bitmap.getHeight()));
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }
        return this;
    }

    public RectF getBounds() {
        return bounds;
    }

    public BitmapShader getShader() {
        return shader;
    }

    public PaintCodeBitmap get(Bitmap bitmap) {
        if (this.bitmap != bitmap) {
            // Clearing the context makes the next resource-based get decode again, even for the
            // same resource id.
            this.context = null;
            this.resource = 0;
            this.bitmap = bitmap;
            this.bounds = new RectF(0, 0, (float) (bitmap.getWidth()), (float) (bitmap.getHeight()));
            this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }
        return this;
    }
}
