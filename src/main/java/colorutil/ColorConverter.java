package colorutil;

import android.graphics.Color;

/** Colour conversions of the frame detectors; colorToHsv, getLuminance and toGray are the same two. */
public final class ColorConverter {

    /** H in degrees [0, 360), S and V in [0, 1]. */
    public static void toHsv(int argb, float[] hsv) {
        Color.colorToHSV(argb, hsv);
    }

    /** Relative luminance of the sRGB colour, as Color.luminance gives it from API 24. */
    public static double luminance(int argb) {
        return 0.2126 * linear(Color.red(argb)) + 0.7152 * linear(Color.green(argb)) + 0.0722 * linear(Color.blue(argb));
    }

    public static void colorToHsv(int argb, float[] hsv) {
        toHsv(argb, hsv);
    }

    public static double getLuminance(int argb) {
        return luminance(argb);
    }

    public static double toGray(int argb) {
        return luminance(argb);
    }

    private static double linear(int channel) {
        double c = channel / 255.0;
        return c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }
}
