/*
 * Draws a crosshair centred in the view. update() stores the style, turns the dp size into pixels
 * and requests a redraw, and onDraw picks the shape by style.
 */
package com.ixvivel.game.device;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Crosshair, over the game and as the detect settings' preview: style 0 circle, 1 line, 2 arc; size
 * is the stroke width in dp.
 */
public final class CrossHairsView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int style;

    public CrossHairsView(Context context) {
        this(context, null);
    }

    public CrossHairsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void update(int style, float size, int color) {
        this.style = style;
        // Example: size 2 on a screen of density 3 gives a 6 px stroke.
        paint.setStrokeWidth(size * getResources().getDisplayMetrics().density);
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke width is subtracted so the stroke stays inside the view; width 100, height 60
        // and stroke 4 give cx 50, cy 30, r 26.
        float r = Math.min(cx, cy) - paint.getStrokeWidth();
        if (style == 0) {
            canvas.drawCircle(cx, cy, r, paint);
        } else if (style == 1) {
            canvas.drawLine(cx - r, cy, cx - r / 3, cy, paint);
            canvas.drawLine(cx + r / 3, cy, cx + r, cy, paint);
            canvas.drawLine(cx, cy - r, cx, cy - r / 3, paint);
            canvas.drawLine(cx, cy + r / 3, cx, cy + r, paint);
        } else {
            for (int angle = 0; angle < 360; angle += 90) {
                // Four 60 degree arcs starting at 15, 105, 195 and 285 degrees leave 30 degree
                // gaps centred on the two axes.
                canvas.drawArc(cx - r, cy - r, cx + r, cy + r, angle + 15, 60, false, paint);
            }
        }
    }
}
