/*
 * Finds a yellow-hued region in an ARGB pixel buffer and reports its bounding box, and also
 * thresholds a sized box to black and white. detectSight, detectRect and detectFigure share one
 * scan. Each pixel inside the disc centred on the image with radius width/2 is converted to HSV,
 * and pixels with hue strictly between 45 and 60 and saturation above hsvThreshold are counted and
 * widen the box. The matched share of disc pixels then decides whether the box or null is
 * returned. The public debug flag, set through setLogging, switches each scan between a per-row
 * HSV dump via DebugLog and a single ratio via Logger, while binarize rewrites the pixels inside
 * its box in place.
 */
package app.detect;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.Size;
import app.vision.DebugLog;
import logging.Logger;
import textutil.PixelLog;
import colorutil.ColorConverter;
import resutil.ResourceNames;

public final class ThresholdDetector implements Detector {

    public boolean debug = false;

    public ThresholdDetector() {
    }

    @Override
    public Rect detectSight(int[] pixels, int width, int height, float hsvThreshold, boolean strict) {
        // The box starts inverted (left=width, right=-1) so the first match sets all four edges;
        // right and bottom end up as the largest matching x and y, inclusive.
        Rect bounds = new Rect(width, height, -1, -1);
        float[] hsv = new float[3];
        float valid = 0;
        float matchCount = 0;
        int centerX = width / 2;
        int centerY = height / 2;
        for (int y = 0; y < height; ++y) {
            StringBuilder row = new StringBuilder();
            for (int x = 0; x < width; ++x) {
                double halfDiag = Math.hypot(x - centerX, y - centerY);
                // Keeps only a disc whose radius comes from width alone: for 100x100, centre
                // (50,50), pixel (0,50) at distance 50 is scanned while corner (0,0) at about 70.7
                // is skipped.
                if (halfDiag > width / 2f) continue;
                valid++;
                ColorConverter.toHsv(pixels[y * width + x], hsv);
                if (debug) {
                    if (row.length() > 0) row.append("|");
                    row.append(PixelLog.describeHsv(x, hsv));
                }
                float hue = hsv[0];
                if (hue > 45f && hue < 60f && hsv[1] > hsvThreshold) {
                    matchCount++;
                    if (x < bounds.left) bounds.left = x;
                    if (x > bounds.right) bounds.right = x;
                    if (y < bounds.top) bounds.top = y;
                    if (y > bounds.bottom) bounds.bottom = y;
                }
            }
            // The third argument is false only for the first row and true for every later row and
            // for the ratio line.
            if (debug) DebugLog.write("sight", row.toString(), y > 0);
        }
        // With no disc pixels (zero width or height) valid stays 0, the ratio is NaN, every
        // comparison below fails and null is returned.
        float ratio = matchCount / valid;
        if (debug) DebugLog.write("sight", "sight ratio: " + ratio, true);
        else Logger.logValue("sight ratio: ", ratio);
        if (strict) return ratio > 0.025f && ratio < 1f ? bounds : null;
        // Example: 300 matches among 7,850 disc pixels gives about 0.038, inside the non-strict
        // 0.03 to 0.3 window, so the box is returned; strict mode accepts anything above 0.025 and
        // below 1.
        return ratio > 0.03f && ratio < 0.3f ? bounds : null;
    }
    
    @Override
    public Rect binarize(int[] pixels, int width, int height, Size size, int[][] hsv, boolean highlight) {
        int cx = width / 2;
        int safeL = PixelLog.getHorizontalOffset(size, 2, cx); // left
        int cy = height / 2;
        int safeT = ResourceNames.getVerticalOffset(size, 2, cy); // top
        cx = width / 2;
        int safeR = PixelLog.getHorizontalOffset(size, 2, cx) + size.getWidth(); // right
        cy = height / 2;
        int safeB = ResourceNames.getVerticalOffset(size, 2, cy) + size.getHeight(); // bottom
        // Edges come from the offset helpers, with the size width and height added for right and
        // bottom; the loops below also stop at the image edge.
        Rect box = new Rect(safeL, safeT, safeR, safeB);
        int confirm = 0;
        for (int a = box.top; a < box.bottom && a < height; ++a) {
            for (int i = box.left; i < box.right && i < width; ++i) {
                int idx = a * width + i, clr = pixels[idx];
                int alpha = Color.alpha(clr);
                // Fully transparent pixels are normalised and never counted as white, yet they
                // still count in the coverage denominator.
                if (alpha == 0) {
                    pixels[idx] = Color.TRANSPARENT;
                    continue;
                }
                float gvl;
                // Color.luminance exists only from API 24 (N), so older devices use the
                // ColorConverter gray value instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    gvl = Color.luminance(clr);
                else
                    gvl = (float) ColorConverter.toGray(clr);
                if (gvl > 0.5f) {
                    pixels[idx] = Color.WHITE;
                    confirm++;
                } else {
                    pixels[idx] = Color.BLACK;
                }
            }
        }
        // The denominator is the full box area even when the loops were clipped at the image edge;
        // a 40x20 box with 41 white pixels gives 0.051, above 0.05, so the box is returned.
        float coverage = confirm / (float) (box.width() * box.height());
        Logger.logValue("detect ratio: ", coverage);
        return coverage > 0.05f ? box : null;
    }
    
    @Override
    public Rect detectRect(int[] pixels, int width, int height, float hsvThreshold, boolean strict) {
        Rect bounds = new Rect(width, height, -1, -1);
        float[] hsv = new float[3];
        float valid = 0;
        float matchCount = 0;
        int centerX = width / 2;
        int centerY = height / 2;
        for (int y = 0; y < height; ++y) {
            StringBuilder row = new StringBuilder();
            for (int x = 0; x < width; ++x) {
                double halfDiag = Math.hypot(x - centerX, y - centerY);
                if (halfDiag > width / 2f) continue;
                valid++;
                ColorConverter.toHsv(pixels[y * width + x], hsv);
                if (debug) {
                    if (row.length() > 0) row.append("|");
                    row.append(PixelLog.describeHsv(x, hsv));
                }
                float hue = hsv[0];
                if (hue > 45f && hue < 60f && hsv[1] > hsvThreshold) {
                    matchCount++;
                    if (x < bounds.left) bounds.left = x;
                    if (x > bounds.right) bounds.right = x;
                    if (y < bounds.top) bounds.top = y;
                    if (y > bounds.bottom) bounds.bottom = y;
                }
            }
            if (debug) DebugLog.write("reload", row.toString(), y > 0);
        }
        float ratio = matchCount / valid;
        if (debug) DebugLog.write("reload", "reload ratio: " + ratio, true);
        else Logger.logValue("reload ratio: ", ratio);
        // Strict mode here accepts a far smaller share (above 0.0035) than the strict floor of
        // 0.025 in detectSight.
        if (strict) return ratio > 0.0035f && ratio < 1f ? bounds : null;
        return ratio > 0.03f && ratio < 0.3f ? bounds : null;
    }
    
    @Override
    public boolean isMatch(int[] pixels, int width, int height, Rect bounds) {
        return false;
    }
    
    // Returns 0 when more matching pixels lie in the left half of the image, otherwise 1.
    @Override
    public int findIndex(int[] pixels, int width, int height, Rect bounds) {
        int centerX = bounds.centerX();
        int centerY = bounds.centerY();
        float[] hsv = new float[3];
        float left = 0;
        float right = 0;
        for (int y = bounds.top; y < bounds.bottom; ++y) {
            for (int x = bounds.left; x < bounds.right; ++x) {
                int dx = x - centerX, dy = y - centerY;
                // The radius is half the bounds width with integer division, so a box 9 pixels
                // wide uses radius 4 and compares squared distances against 16.
                if (dx * dx + dy * dy > (bounds.width() / 2) * (bounds.width() / 2)) continue;
                ColorConverter.toHsv(pixels[y * width + x], hsv);
                // This filter is stricter than the detect scans: it also needs value above 0.6 and
                // saturation above a fixed 0.75, and hue 45 itself is accepted here.
                if (hsv[0] < 45 || hsv[0] >= 60 || hsv[1] <= 0.75 || hsv[2] <= 0.6f) continue;
                // The split is at the image midline, not at the bounds centre.
                if (x < width / 2) left++;
                else right++;
            }
        }
        // Both counts share the same divisor, so this compares raw counts, and a tie returns 1.
        return left / (float) (width * height) > right / (float) (width * height) ? 0 : 1;
    }
    
    @Override
    public void applyHighlight(int[] pixels, int width, int height, Rect bounds, float index) {
    
    }
    
    @Override
    public float getOffset() {
        return 0f;
    }
    
    @Override
    public Rect detectFigure(int[] pixels, int width, int height, float hsvThreshold, int type, boolean strict) {
        Rect bounds = new Rect(width, height, -1, -1);
        float[] hsv = new float[3];
        float valid = 0;
        float matchCount = 0;
        int centerX = width / 2;
        int centerY = height / 2;
        for (int y = 0; y < height; ++y) {
            StringBuilder row = new StringBuilder();
            for (int x = 0; x < width; ++x) {
                double halfDiag = Math.hypot(x - centerX, y - centerY);
                if (halfDiag > width / 2f) continue;
                valid++;
                ColorConverter.toHsv(pixels[y * width + x], hsv);
                if (debug) {
                    if (row.length() > 0) row.append("|");
                    row.append(PixelLog.describeHsv(x, hsv));
                }
                float hue = hsv[0];
                if (hue > 45f && hue < 60f && hsv[1] > hsvThreshold) {
                    matchCount++;
                    if (x < bounds.left) bounds.left = x;
                    if (x > bounds.right) bounds.right = x;
                    if (y < bounds.top) bounds.top = y;
                    if (y > bounds.bottom) bounds.bottom = y;
                }
            }
            // The log stream name is derived from type through ResourceNames, so the debug output
            // differs per type even though acceptance below does not.
            if (debug) DebugLog.write(ResourceNames.buildName("figure", type), row.toString(), y > 0);
        }
        float ratio = matchCount / valid;
        if (debug) DebugLog.write(ResourceNames.buildName("figure", type), "figure ratio: " + ratio, true);
        else Logger.logValue("figure ratio: ", ratio);
        // Strict mode here also caps the ratio at 0.1; outside strict mode both type branches use
        // the same 0.03 to 0.3 window.
        if (strict) return ratio > 0.015f && ratio < 0.1f ? bounds : null;
        return type == 1
                ? ratio > 0.03f && ratio < 0.3f ? bounds : null
                : ratio > 0.03f && ratio < 0.3f ? bounds : null;
    }
    
    @Override
    public float getMinRatio() {
        return 0f;
    }
    
    @Override
    public float getMaxRatio() {
        return 0.6f;
    }
    
    @Override
    public float getThreshold() {
        return 0.85f;
    }
    
    @Override
    public int getMode() {
        return 2;
    }
    
    /**
     * Sets the debug field read by every scan: true routes per-row output to DebugLog, false sends
     * only the ratio to Logger.
     */
    @Override
    public void setLogging(boolean log) {
        debug = log;
    }
}
