package app.crosshair.settings;

import android.view.View;

/**
 * Drag handler of the mini-info window; DialogManager drops it when the window becomes fixed.
 */
public interface MiniInfoDragListener extends View.OnTouchListener {
}
