/*
 * Draws a 3 px red outline just inside its bounds, and moves its floating window by editing the
 * layout params given to setParams, then asking DialogManager to refresh the floating views.
 */
package app.crosshair.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;

/**
 * Floating outline of a screen rect; it takes no touches.
 */
public final class OverlayView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * setPos writes into these, so setParams must run before the first setPos with a non-null
     * rect.
     */
    public WindowManager.LayoutParams params;

    public OverlayView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setColor(Color.RED);
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    /**
     * Moves and sizes the window to rect; a null rect hides the outline.
     */
    public void setPos(Rect rect) {
        setVisibility(rect == null ? GONE : VISIBLE);
        if (rect != null) {
            params.x = rect.left;
            params.y = rect.top;
            // At least 1 px, so an empty rect such as (10, 10, 10, 10) still gives a 1 by 1
            // window.
            params.width = Math.max(1, rect.width());
            params.height = Math.max(1, rect.height());
        }
        DialogManager.getInstance().refreshFloatViews();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the path, so insetting by half of it (1.5 px) keeps the whole
        // line inside the view.
        float half = paint.getStrokeWidth() / 2;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, paint);
    }
}
