package app.crosshair.settings;

import android.content.res.Resources;

public final class ScreenUtil {
    private ScreenUtil() {
    }

    /**
     * Width of the screen in px, in the current orientation.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
