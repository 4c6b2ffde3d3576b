package com.valvovex.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

public class BitmapUtil {

    /**
     * A new square bitmap, the size of the source's shorter side, holding the centre of the source
     * cut to a circle. Outside the circle it is transparent. The source is left as it is.
     */
    public static Bitmap cropCircle(Bitmap src) {
        int diameter = Math.min(src.getWidth(), src.getHeight());
        Bitmap out = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        drawCircle(new Canvas(out), src, 0, 0);
        return out;
    }

    /**
     * A new bitmap with the source cut to a circle (as cropCircle) inside a ring of the given color
     * and width, so it is borderPx larger on every side. With no border to draw (borderPx of 0 or
     * less) it returns null and the caller keeps its bitmap; it never returns the source itself,
     * since DesktopContactWidget recycles the source once it gets a bitmap back.
     */
    public static Bitmap addBorder(Bitmap src, int borderPx, int color) {
        if (borderPx <= 0) {
            return null;
        }
        int diameter = Math.min(src.getWidth(), src.getHeight());
        int size = diameter + borderPx * 2;
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        ring.setColor(color);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, ring);
        drawCircle(canvas, src, borderPx, borderPx);
        return out;
    }

    /**
     * Draws the centre square of src, cut to a circle, with its top left corner at (left, top).
     */
    private static void drawCircle(Canvas canvas, Bitmap src, float left, float top) {
        int diameter = Math.min(src.getWidth(), src.getHeight());
        BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Whole-pixel offsets keep the picture sharp when the sides differ by an odd number.
        matrix.setTranslate(left - (src.getWidth() - diameter) / 2, top - (src.getHeight() - diameter) / 2);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
        float radius = diameter / 2f;
        canvas.drawCircle(left + radius, top + radius, radius, paint);
    }
}
