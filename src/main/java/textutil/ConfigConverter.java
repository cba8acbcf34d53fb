package textutil;

import android.util.Size;

/** The pixel part of the converters: names of PixelLog's cell text and box left. */
public final class ConfigConverter {

    public static int offsetX(Size size, int div, int centerX) {
        return PixelLog.centeredLeft(size, div, centerX);
    }

    public static int centeredLeft(Size size, int div, int centerX) {
        return PixelLog.centeredLeft(size, div, centerX);
    }

    public static String describeHsv(int x, float[] values) {
        return PixelLog.format(x, values);
    }
}
