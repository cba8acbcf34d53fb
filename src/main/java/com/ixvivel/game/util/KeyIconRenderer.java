package com.ixvivel.game.util;

import android.content.Context;
import android.util.TypedValue;

/** Geometry of a simulated key's on-screen icon of size dp: the target is its centre. */
public final class KeyIconRenderer {
    public final int sizePx;

    public KeyIconRenderer(Context context, int size) {
        this.sizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size,
                context.getResources().getDisplayMetrics());
    }

    public int getOffsetX() {
        return this.sizePx / 2;
    }

    public int getOffsetY() {
        return this.sizePx / 2;
    }

    /** Pointer step towards the icon: one icon size. */
    public int getSpeed() {
        return this.sizePx;
    }
}
