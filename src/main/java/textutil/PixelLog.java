package textutil;

import android.util.Size;

/** One pixel's cell of a row dump, and the left of a box centred on a point. */
public final class PixelLog {

    /** e.g. format(3, {50.0, 0.9, 0.8}) is "3:50.0,0.9,0.8". */
    public static String format(int x, float[] values) {
        StringBuilder sb = new StringBuilder().append(x).append(':');
        for (int i = 0; i < values.length; i++) {
            sb.append(i > 0 ? "," : "").append(values[i]);
        }
        return sb.toString();
    }

    /** Left of a box of size centred (with div 2) on centerX. */
    public static int centeredLeft(Size size, int div, int centerX) {
        return centerX - size.getWidth() / div;
    }

    public static String describeHsv(int x, float[] values) {
        return format(x, values);
    }

    public static String formatPixel(int x, float[] values) {
        return format(x, values);
    }

    public static int getHorizontalOffset(Size size, int div, int centerX) {
        return centeredLeft(size, div, centerX);
    }
}
