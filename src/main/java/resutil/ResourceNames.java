package resutil;

import android.util.Size;

import textutil.PixelLog;

/** Indexed log names and the top of a box centred on a point; the other names are the same two. */
public final class ResourceNames {

    /** e.g. indexed("figure", 1) is "figure1". */
    public static String indexed(String prefix, int n) {
        return prefix + n;
    }

    /** Top of a box of size centred (with div 2) on centerY. */
    public static int centeredTop(Size size, int div, int centerY) {
        return centerY - size.getHeight() / div;
    }

    public static String resourceName(String prefix, int n) {
        return indexed(prefix, n);
    }

    public static String buildName(String prefix, int n) {
        return indexed(prefix, n);
    }

    public static int offsetY(Size size, int div, int centerY) {
        return centeredTop(size, div, centerY);
    }

    public static int getVerticalOffset(Size size, int div, int centerY) {
        return centeredTop(size, div, centerY);
    }

    public static String describePixel(int x, float[] values) {
        return PixelLog.format(x, values);
    }
}
