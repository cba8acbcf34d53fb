package app.detect;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.Size;

import java.util.ArrayList;

import colorutil.ColorConverter;
import logging.Logger;
import resutil.ResourceNames;
import textutil.ConfigConverter;

public final class ColorMatchDetector implements Detector {

    public final ArrayList colors;

    public ColorMatchDetector() {
        colors = new ArrayList();
        colors.add(Color.rgb(243, 111, 99));
        colors.add(Color.rgb(255, 0, 0));
    }

    @Override
    final public float getMinRatio() {
        return 0;
    }

    @Override
    final public float getMaxRatio() {
        return 0.5f;
    }

    @Override
    final public float getThreshold() {
        return 0.965f;
    }

    @Override
    final public void setLogging(boolean enable) {
    }

    @Override
    final public int getMode() {
        return 1;
    }

    @Override
    final public float getOffset() {
        return 0;
    }

    @Override
    final public void applyHighlight(int[] box, int boxWidth, int boxHeight, Rect border, float threshold) {
    }

    @Override
    final public int findIndex(int[] box, int boxWidth, int boxHeight, Rect border) {
        return -1;
    }

    @Override
    final public Rect detectSight(int[] box, int boxWidth, int boxHeight, float minLum, boolean strict) {
        Rect outline = new Rect(boxWidth, boxHeight, -1, -1);
        float[] hsv = new float[3];
        float pixCount = 0;
        for (int y = 0; y < boxHeight; y++) {
            for (int x = 0; x < boxWidth; x++) {
                ColorConverter.toHsv(box[boxWidth * y + x], hsv);
                if ((hsv[0] >= 40f && hsv[0] < 50f) && (hsv[1] >= 0.95f) && (hsv[2] >= minLum - 0.01f)
                        && (hsv[2] < minLum + 0.01f)) {
                    pixCount++;
                    if (x < outline.left) {
                        outline.left = x;
                    }
                    if (x > outline.right) {
                        outline.right = x;
                    }
                    if (y < outline.top) {
                        outline.top = y;
                    }
                    if (y > outline.bottom) {
                        outline.bottom = y;
                    }
                }
            }
        }
        final float ratio = pixCount / (boxWidth * boxHeight);
        Logger.logRatio("sight ratio: ", ratio);
        return (ratio > 0.015f && ratio < 0.15f) ? outline : null;
    }

    @Override
    final public Rect detectRect(int[] box, int boxWidth, int boxHeight, float minLum, boolean strict) {
        return null;
    }

    @Override
    final public Rect detectFigure(int[] box, int boxWidth, int boxHeight, float minLum, int ignored, boolean strict) {
        Rect outline = new Rect(boxWidth, boxHeight, -1, -1);
        float[] hsv = new float[3];
        float pixCount = 0;
        for (int y = 0; y < boxHeight; y++) {
            for (int x = 0; x < boxWidth; x++) {
                ColorConverter.toHsv(box[boxWidth * y + x], hsv);
                if ((hsv[0] >= 40f && hsv[0] < 50f) && (hsv[1] >= 0.95f) && (hsv[2] >= minLum - 0.01f)
                        && (hsv[2] < minLum + 0.01f)) {
                    pixCount++;
                    if (x < outline.left) {
                        outline.left = x;
                    }
                    if (x > outline.right) {
                        outline.right = x;
                    }
                    if (y < outline.top) {
                        outline.top = y;
                    }
                    if (y > outline.bottom) {
                        outline.bottom = y;
                    }
                }
            }
        }
        final float ratio = pixCount / (boxWidth * boxHeight);
        Logger.logRatio("figure ratio: ", ratio);
        return (ratio > 0.015f && ratio < 0.75f) ? outline : null;
    }

    @Override
    final public Rect binarize(int[] box, int boxWidth, int boxHeight, Size dim, int[][] templates, boolean inverse) {
        Rect viewRect = new Rect(ConfigConverter.offsetX(dim, 2, boxWidth / 2), ResourceNames.offsetY(dim, 2, boxHeight / 2),
                ConfigConverter.offsetX(dim, 2, boxWidth / 2) + dim.getWidth(),
                ResourceNames.offsetY(dim, 2, boxHeight / 2) + dim.getHeight());
        int x1 = viewRect.left + (viewRect.width() / 3);
        while (x1 < viewRect.left + (viewRect.width() * 2 / 3)) {
            int pixel = box[viewRect.top * boxWidth + x1];
            if (Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) > 200) {
                x1++;
            }
            else {
                return null;
            }
        }
        return viewRect;
    }

    @Override
    final public boolean isMatch(int[] box, int boxWidth, int boxHeight, Rect rect) {
        int x1 = rect.right;
        int y1 = rect.bottom;
        double red = 0;
        double red2 = 0;
        for (int i = rect.top; i < y1; i++) {
            for (int j = rect.left; j < x1; j++) {
                int pixel = box[boxWidth * i + j];
                if (Color.alpha(pixel) == 0) {
                    box[boxWidth * i + j] = 0;
                    continue;
                }
                final float luminance =
                        (Build.VERSION.SDK_INT >= 24) ? Color.luminance(pixel) : (float) ColorConverter.getLuminance(pixel);
                if (luminance > 0.25f) {
                    box[boxWidth * i + j] = 0xFFFFFFFF;
                }
                else {
                    box[boxWidth * i + j] = 0xFF000000;
                    red2++;
                }
                if (colors.contains(pixel)) {
                    red++;
                }
            }
        }
        return red > 0 && (red2 / (rect.width() * rect.height())) < 0.05f;
    }
}
