/*
 * Draws a navigation icon as one stroked path. The setters store the colour, alpha, flip or offset
 * in the paint or a field and call invalidateSelf. draw then rebuilds the path around the origin
 * on every call, placing each endpoint between its three-bar position and its arrow position by
 * the offset. It then moves the path to the centre of the bounds and rotates it by up to half a
 * turn. Sizes are fixed in the constructor from the display density, and the same Path object is
 * reused on every frame.
 */
package com.fast.fastest.all.video.downloader.view.webview;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The toolbar's navigation icon: three bars that turn into an arrow as the offset goes from 0
 * to 1, turning half a circle on the way. Flipped, it turns the other way, so closing the drawer
 * keeps the turn going in the same direction.
 */
public class DrawerArrowDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int size;
    private final float barLength;
    private final float barGap;
    private final float shaftLength;
    private final float headLength;
    private float offset;
    private boolean flip;

    public DrawerArrowDrawable(Resources resources) {
        float density = resources.getDisplayMetrics().density;
        // All sizes are given in dp and multiplied by the density: at density 2 the icon is 48 px
        // square, with 36 px bars drawn 10 px apart.
        size = Math.round(24 * density);
        barLength = 18 * density;
        barGap = 5 * density;
        shaftLength = 16 * density;
        headLength = 6 * density;
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
        invalidateSelf();
    }

    public void setOffset(float offset) {
        // Clamped to the range 0..1, so an offset of 1.3 draws the full arrow and -0.2 draws the
        // plain bars.
        this.offset = Math.max(0f, Math.min(1f, offset));
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float p = offset;
        float halfBar = barLength / 2;
        float halfShaft = shaftLength / 2;
        // rewind clears the previous frame's lines but keeps the path's internal storage for
        // reuse.
        path.rewind();
        // Middle bar: the bar shortens into the shaft.
        path.moveTo(lerp(-halfBar, -halfShaft, p), 0);
        path.lineTo(lerp(halfBar, halfShaft, p), 0);
        // Top and bottom bars: each moves to one side of the head at the shaft's right end.
        for (int side = -1; side <= 1; side += 2) {
            // Worked values at density 1, for the top bar (side = -1): at p = 0 it runs from (-9,
            // -5) to (9, -5). At p = 1 it runs from (2, -6) to (8, 0), which is a head stroke
            // ending at the shaft tip. The bottom bar mirrors this.
            path.moveTo(lerp(-halfBar, halfShaft - headLength, p), lerp(side * barGap, side * headLength, p));
            path.lineTo(lerp(halfBar, halfShaft, p), lerp(side * barGap, 0, p));
        }
        canvas.save();
        canvas.translate(bounds.exactCenterX(), bounds.exactCenterY());
        // The path is built around (0,0), so the translate puts its centre at the centre of the
        // bounds and the rotation pivots there. At p = 0.5 the icon is turned 90 degrees:
        // clockwise normally, counter-clockwise when flipped.
        canvas.rotate((flip ? -180 : 180) * p);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    /**
     * Linear interpolation, for example lerp(-9, -8, 0.5) = -8.5.
     */
    private static float lerp(float start, float end, float fraction) {
        return start + (end - start) * fraction;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because only the stroked lines are painted, and the rest of the
        // bounds stays see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
