package common;

import android.content.Context;

import resutil.ResourceNames;
import textutil.PixelLog;

public final class LogBuilder {
    private LogBuilder() {
    }

    /**
     * True when text is the string resource resId, e.g. the current label of an add/delete button.
     */
    public static boolean isActionMatched(Context context, int resId, String text) {
        return context.getString(resId).equals(text);
    }

    /** ColorDetector's names of PixelLog.format and ResourceNames.indexed. */
    public static String formatPixel(int x, float[] values) {
        return PixelLog.format(x, values);
    }

    public static String label(String prefix, int n) {
        return ResourceNames.indexed(prefix, n);
    }
}
