package app.detect;

import android.graphics.Color;
import android.graphics.Rect;
import android.util.Size;

public interface Detector {

    /**
     * 设置日志开关
     */
    void setLogging(boolean enable);

    float getThreshold();

    float getOffset();

    float getMinRatio();

    float getMaxRatio();

    int getMode();

    boolean isMatch(int[] buffer, int imageWidth, int imageHeight, Rect bounds);

    int findIndex(int[] buffer, int imageWidth, int imageHeight, Rect bounds);

    void applyHighlight(int[] buffer, int imageWidth, int imageHeight, Rect bounds, float threshold);

    Rect binarize(int[] buffer, int imageWidth, int imageHeight, Size windowSize, int[][] pattern, boolean verbose);

    Rect detectRect(int[] buffer, int imageWidth, int imageHeight, float minSaturation, boolean verbose);

    /**
     * 瞄准检测
     */
    Rect detectSight(int[] buffer, int imageWidth, int imageHeight, float minSaturation, boolean verbose);

    Rect detectFigure(int[] buffer, int imageWidth, int imageHeight, float minSaturation, int direction, boolean verbose);

    /**
     * Helper class that tracks and compares hues (a HSV component)
     */
    final class HueTracker {
        public final float hsv[] = new float[3];
        public final double baseHue;

        public HueTracker(int color) {
            int alpha = Color.alpha(color);
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            Color.colorToHSV(color, hsv);
            baseHue = hsv[0];
        }

        /**
         * Measure the shift of the current hue compared to the
         * reference hue, relative to the reference hue.
         *
         * @return 0.0 if equal, 0.2 if 20% off the base hue, etc. 1.0 means 100% different to the base one.
         * Double.MAX_VALUE means, base hue was 0.0 and the actual hue was not 0.0.
         */
        public final double measureHueShift(int color) {
            Color.colorToHSV(color, hsv);
            if (baseHue != 0.0) {
                return Math.abs(baseHue - hsv[0]) / baseHue;
            } else if (hsv[0] != 0.0f) {
                return Double.MAX_VALUE;
            } else {
                return 0.0;
            }
        }
    }

}
