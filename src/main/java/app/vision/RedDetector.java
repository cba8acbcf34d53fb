/*
 * Finds colored regions in a row-major pixel array indexed width * y + x. detectSight and
 * detectFigure take the bounding box of pixels whose converted color falls in one narrow band,
 * keeping it only when their share of the image lies in a range. binarize places a box of the
 * given size and accepts it if the middle of its top edge is bright. isMatch rewrites a region to
 * black and white while testing it for the listed colors, and the remaining Detector methods
 * return fixed values or do nothing.
 */
package app.vision;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.Size;

import colorutil.ColorConverter;
import app.detect.Detector;
import app.layout.BoundsHelper;
import logging.Logger;
import textutil.ConfigConverter;

import java.util.ArrayList;

public final class RedDetector implements Detector {

    /**
     * Compared by exact ARGB value, including the opaque alpha that Color.rgb sets.
     */
    public final ArrayList<Integer> targetColors = new ArrayList<>();

    public RedDetector() {
        // Colors counted by isMatch inside the examined region
        targetColors.add(Color.rgb(243, 111, 99));
        targetColors.add(Color.rgb(255, 0, 0));
    }

    @Override
    public final int findIndex(int[] pixels, int width, int height, Rect figure) {
        return -1;
    }

    @Override
    public final void applyHighlight(int[] pixels, int width, int height, Rect figureRect,
                                     float luminanceTolerancePercent) {
    }

    @Override
    public final Rect detectSight(int[] pixels, int width, int height,
                                  float targetLuminance, boolean debug) {
        // Starts inverted, with left at width and right at -1, so the first matching pixel narrows
        // every edge.
        Rect sight = new Rect(width, height, -1, -1);
        float[] hsv = new float[3];
        float count = 0f;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                ColorConverter.toHsv(pixels[width * y + x], hsv);
                // The band is: first component in [40, 50), second at least 0.95, third within
                // 0.01 of targetLuminance, with the lower bound inclusive.
                if (hsv[0] >= 40 && hsv[0] < 50 && hsv[1] >= 0.95f
                        && hsv[2] >= targetLuminance - 0.01f
                        && hsv[2] < targetLuminance + 0.01f) {
                    count++;
                    // Right and bottom end as the last matching column and row themselves, not one
                    // past them.
                    if (x < sight.left) {
                        sight.left = x;
                    }
                    if (x > sight.right) {
                        sight.right = x;
                    }
                    if (y < sight.top) {
                        sight.top = y;
                    }
                    if (y > sight.bottom) {
                        sight.bottom = y;
                    }
                }
            }
        }
        // Float division: a 100 × 100 image with 1000 matches gives 0.1, accepted here and by
        // detectFigure; 2000 matches give 0.2, rejected here but accepted there. A zero-size image
        // gives NaN, which fails both bounds.
        float ratio = count / (width * height);
        Logger.logValue("sight ratio: ", ratio);
        // The lower bound also guarantees at least one match, so the inverted starting rectangle
        // is never returned.
        if (ratio > 0.015f && ratio < 0.15f) {
            return sight;
        }
        return null;
    }

    @Override
    public final Rect detectFigure(int[] pixels, int width, int height, float targetLuminance,
                                   int maximumArea, boolean debug) {
        // Same inverted start and color band as detectSight; only the accepted ratio range
        // differs.
        Rect figure = new Rect(width, height, -1, -1);
        float[] hsv = new float[3];
        float count = 0f;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                ColorConverter.toHsv(pixels[width * y + x], hsv);
                if (hsv[0] >= 40 && hsv[0] < 50 && hsv[1] >= 0.95f
                        && hsv[2] >= targetLuminance - 0.01f
                        && hsv[2] < targetLuminance + 0.01f) {
                    count++;
                    if (x < figure.left) {
                        figure.left = x;
                    }
                    if (x > figure.right) {
                        figure.right = x;
                    }
                    if (y < figure.top) {
                        figure.top = y;
                    }
                    if (y > figure.bottom) {
                        figure.bottom = y;
                    }
                }
            }
        }
        float ratio = count / (width * height);
        Logger.logValue("figure ratio: ", ratio);
        if (ratio > 0.015f && ratio < 0.75f) {
            return figure;
        }
        return null;
    }

    @Override
    public final Rect binarize(int[] pixels, int width, int height, Size size,
                                      int[][] samples, boolean debug) {
        int halfWidth = width / 2;
        int left = ConfigConverter.centeredLeft(size, 2, halfWidth);
        int halfHeight = height / 2;
        int top = BoundsHelper.centeredTop(size, 2, halfHeight);
        // Adding the same offset used for left keeps the box exactly size.getWidth() wide; bottom
        // does likewise for the height.
        int right = size.getWidth() + ConfigConverter.centeredLeft(size, 2, halfWidth);
        int bottom = size.getHeight() + BoundsHelper.centeredTop(size, 2, halfHeight);
        Rect box = new Rect(left, top, right, bottom);
        // The middle third of the top edge has to be bright in every channel
        for (int x = box.left + box.width() / 3; x < box.left + box.width() * 2 / 3; x++) {
            // Reads the top row without bounds checks, so the box must lie inside the image; for a
            // box 90 wide, columns left + 30 through left + 59 are tested.
            int pixel = pixels[box.top * width + x];
            if (Color.red(pixel) <= 200 || Color.green(pixel) <= 200 || Color.blue(pixel) <= 200) {
                // One pixel with any channel at or below 200 rejects the whole box.
                return null;
            }
        }
        return box;
    }

    @Override
    public final boolean isMatch(int[] pixels, int width, int height, Rect rect) {
        double matches = 0.0;
        double darkPixels = 0.0;
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                int index = width * y + x;
                // The original color stays in pixel, so the target-color test below still sees it
                // after the array entry is overwritten.
                int pixel = pixels[index];
                // Binarize the region in place: transparent stays 0, bright turns white, the rest black
                if (Color.alpha(pixel) == 0) {
                    pixels[index] = 0;
                } else if ((Build.VERSION.SDK_INT >= 24 ? Color.luminance(pixel)
                        : (float) ColorConverter.luminance(pixel)) > 0.25f) {
                    pixels[index] = Color.WHITE;
                } else {
                    pixels[index] = Color.BLACK;
                    darkPixels += 1.0;
                }
                if (targetColors.contains(pixel)) {
                    matches += 1.0;
                }
            }
        }
        // Transparent pixels count toward the area but not as dark. For a 20 × 10 region, 9 dark
        // pixels give 0.045 and can pass, while 10 give 0.05 and fail. An empty region fails on
        // the match test first.
        return matches > 0.0 && darkPixels / (rect.height() * rect.width()) < 0.05f;
    }

    @Override
    public final void setLogging(boolean debug) {
    }

    /**
     * These getters return constants; nothing in this class changes them.
     */
    @Override
    public final float getMinRatio() {
        return 0f;
    }

    @Override
    public final float getMaxRatio() {
        return 0.5f;
    }

    @Override
    public final float getThreshold() {
        return 0.965f;
    }

    @Override
    public final int getMode() {
        return 1;
    }

    @Override
    public final Rect detectRect(int[] pixels, int width, int height, float targetLuminance,
                                   boolean debug) {
        return null;
    }

    @Override
    public final float getOffset() {
        return 0f;
    }
}
