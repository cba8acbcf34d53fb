package app.detect;

import android.graphics.Rect;
import android.util.Size;

import colorutil.ColorConverter;
import textutil.PixelLog;
import common.LogBuilder;
import app.vision.VisionLog;
import logging.Logger;
import app.vision.DebugLog;

public final class ColorDetector implements Detector {

    public final int mode;
    public boolean logging;

    public ColorDetector(int detectType) {
        mode = detectType;
        logging = false;
    }

    @Override public final float getThreshold() { return 0.0F; }
    @Override public final float getOffset() { return 0.0F; }
    @Override public final float getMinRatio() { return 0.0F; }
    @Override public final float getMaxRatio() { return 0.60F; }
    @Override public final int getMode() { return 1; }
    @Override public final boolean isMatch(int[] pixels, int w, int h, Rect bounds) { return false; }
    @Override public final int findIndex(int[] pixels, int w, int h, Rect bounds) { return -1; }
    @Override public final void applyHighlight(int[] pixels, int w, int h, Rect bounds, float threshold) {}

    @Override
    public final void setLogging(boolean enable) {
        switch (mode) {
            case 0: logging = enable; break;
            default: logging = enable; break;
        }
    }

    public final boolean isLogging() {
        switch (mode) {
            case 0: return logging;
            default: return logging;
        }
    }

    @Override
    public final Rect binarize(int[] pixels, int frameWidth, int frameHeight, Size cornerSize,
                               int[][] cornerIndices, boolean hasTwoCorners) {
        switch (mode) {
            case 0:
            {
                int cornerWidth = cornerSize.getWidth();
                int cornerHeight = cornerSize.getHeight();
                float colorCount = 0;
                float[] hsv = new float[3];
                for (int y = 0; y < frameHeight - cornerHeight; y++) {
                    for (int x = 0; x < frameWidth - cornerWidth; x++) {
                        ColorConverter.toHsv(pixels[x + frameWidth * y], hsv);
                        boolean inOrangeRange = hsv[0] > 15.5f && hsv[0] <= 19.5f && hsv[1] > 0.45f && hsv[1] <= 0.85f;
                        if (!inOrangeRange) continue;
                        colorCount++;
                    }
                }
                float colorRatio = colorCount / (frameWidth * frameHeight);
                Logger.logValue("detect: ", colorRatio);
                return colorRatio > 0.0075f ? new Rect(0, 0, 0, 0) : null;
            }
            default:
            {
                int cornerWidth = cornerSize.getWidth();
                int cornerHeight = cornerSize.getHeight();
                float colorCount = 0;
                float[] hsv = new float[3];
                for (int y = 0; y < frameHeight - cornerHeight; y++) {
                    for (int x = 0; x < frameWidth - cornerWidth; x++) {
                        ColorConverter.toHsv(pixels[x + frameWidth * y], hsv);
                        boolean inOrangeRange = hsv[0] > 15.5f && hsv[0] <= 19.5f && hsv[1] > 0.45f && hsv[1] <= 0.85f;
                        if (!inOrangeRange) continue;
                        colorCount++;
                    }
                }
                float colorRatio = colorCount / (frameWidth * frameHeight);
                Logger.logFloat("detect: ", colorRatio);
                return colorRatio > 0.0075f ? new Rect(0, 0, 0, 0) : null;
            }
        }
    }

    @Override
    public final Rect detectSight(int[] pixels, int frameWidth, int frameHeight, float min, boolean verbose) {
        switch (mode) {
            case 0:
            {
                Rect bounds = new Rect(frameWidth, frameHeight, -1, -1);
                float totalCrop = 0, redCount = 0;
                float[] hsv = new float[3];
                int centerX = frameWidth / 2;
                int centerY = frameHeight / 2;
                for (int y = 0; y < frameHeight; y++) {
                    StringBuilder pixelLog = new StringBuilder();
                    for (int x = 0; x < frameWidth; x++) {
                        if (Math.hypot(x - centerX, y - centerY) > frameWidth / 2.0f) continue;
                        totalCrop++;
                        ColorConverter.toHsv(pixels[x + y * frameWidth], hsv);
                        if (isLogging()) {
                            if (pixelLog.length() > 0) pixelLog.append("|");
                            pixelLog.append(PixelLog.formatPixel(x, hsv));
                        }
                        boolean isRed = hsv[0] > 15f && hsv[0] < 22f && hsv[1] > min;
                        if (!isRed) continue;
                        redCount++;
                        if (x < bounds.left) bounds.left = x;
                        if (x > bounds.right) bounds.right = x;
                        if (y < bounds.top) bounds.top = y;
                        if (y > bounds.bottom) bounds.bottom = y;
                    }
                    if (isLogging()) DebugLog.writeLog("sight", pixelLog.toString(), y > 0);
                }
                float redRatio = redCount / totalCrop;
                if (isLogging()) DebugLog.writeLog("sight", "sight ratio: " + redRatio, true);
                else Logger.logValue("sight ratio: ", redRatio);
                if (verbose ? !(redRatio > 0.025f) || !(redRatio < 1.0f) : !(redRatio > 0.05f) || !(redRatio < 1.0f)) return null;
                return bounds;
            }
            default:
            {
                Rect bounds = new Rect(frameWidth, frameHeight, -1, -1);
                float redPixels = 0, totalCrop = 0;
                float[] hsv = new float[3];
                int centerX = frameWidth / 2;
                int centerY = frameHeight / 2;
                for (int y = 0; y < frameHeight; y++) {
                    StringBuilder pixelLog = new StringBuilder();
                    for (int x = 0; x < frameWidth; x++) {
                        if (Math.hypot(x - centerX, y - centerY) > frameWidth / 2.0f) continue;
                        totalCrop++;
                        ColorConverter.toHsv(pixels[x + y * frameWidth], hsv);
                        if (isLogging()) {
                            if (pixelLog.length() > 0) pixelLog.append("|");
                            pixelLog.append(LogBuilder.formatPixel(x, hsv));
                        }
                        boolean isRed = hsv[0] > 15f && hsv[0] < 22f && hsv[1] > min;
                        if (!isRed) continue;
                        redPixels++;
                        if (x < bounds.left) bounds.left = x;
                        if (x > bounds.right) bounds.right = x;
                        if (y < bounds.top) bounds.top = y;
                        if (y > bounds.bottom) bounds.bottom = y;
                    }
                    if (isLogging()) VisionLog.writeLog("sight", pixelLog.toString(), y > 0);
                }
                float redRatio = redPixels / totalCrop;
                if (isLogging()) VisionLog.writeLog("sight", "sight ratio: " + redRatio, true);
                else Logger.logFloat("sight ratio: ", redRatio);
                if (verbose ? !(redRatio > 0.025f) || !(redRatio < 1.0f) : !(redRatio > 0.05f) || !(redRatio < 1.0f)) return null;
                return bounds;
            }
        }
    }

    /**
     * 检测换弹
     */
    @Override
    public final Rect detectRect(int[] buffer, int imageWidth, int imageHeight, float minSaturation, boolean high) {
        switch (mode) {
            case 0:
            {
                Rect rect = new Rect(imageWidth, imageHeight, -1, -1);
                float total = 0, count = 0;
                float[] hsv = new float[3];
                int cx = imageWidth / 2;
                int cy = imageHeight / 2;
                for (int y = 0; y < imageHeight; y++) {
                    StringBuilder log = new StringBuilder();
                    for (int x = 0; x < imageWidth; x++) {
                        if (Math.hypot(x - cx, y - cy) > imageWidth / 2.0f) continue;
                        total++;
                        ColorConverter.toHsv(buffer[x + y * imageWidth], hsv);
                        if (isLogging()) {
                            if (log.length() > 0) log.append("|");
                            log.append(PixelLog.formatPixel(x, hsv));
                        }
                        if (hsv[0] > 15f && hsv[0] < 22f && hsv[1] > minSaturation) {
                            count++;
                            if (x < rect.left) rect.left = x;
                            if (x > rect.right) rect.right = x;
                            if (y < rect.top) rect.top = y;
                            if (y > rect.bottom) rect.bottom = y;
                        }
                    }
                    if (isLogging()) DebugLog.writeLog("reload", log.toString(), y > 0);
                }
                float ratio = count / total;
                if (isLogging()) DebugLog.writeLog("reload", "reload ratio: " + ratio, true);
                else Logger.logValue("reload ratio: ", ratio);
                if (high ? !(ratio > 0.0035f) || !(ratio < 1.0f) : !(ratio > 0.007f) || !(ratio < 1.0f)) { return null; }
                else return rect;
            }
            default:
            {
                Rect bounds = new Rect(imageWidth, imageHeight, -1, -1);
                float redPixels = 0, totalPixels = 0;
                float[] hsv = new float[3];
                int centerX = imageWidth / 2;
                int centerY = imageHeight / 2;
                for (int y = 0; y < imageHeight; y++) {
                    StringBuilder pixelLog = new StringBuilder();
                    for (int x = 0; x < imageWidth; x++) {
                        if (Math.hypot(x - centerX, y - centerY) > imageWidth / 2.0f) continue;
                        totalPixels++;
                        ColorConverter.toHsv(buffer[x + y * imageWidth], hsv);
                        if (isLogging()) {
                            if (pixelLog.length() > 0) pixelLog.append("|");
                            pixelLog.append(LogBuilder.formatPixel(x, hsv));
                        }
                        boolean isRed = hsv[0] > 15f && hsv[0] < 22f && hsv[1] > minSaturation;
                        if (!isRed) continue;
                        redPixels++;
                        if (x < bounds.left) bounds.left = x;
                        if (x > bounds.right) bounds.right = x;
                        if (y < bounds.top) bounds.top = y;
                        if (y > bounds.bottom) bounds.bottom = y;
                    }
                    if (isLogging()) VisionLog.writeLog("reload", pixelLog.toString(), y > 0);
                }
                float redRatio = redPixels / totalPixels;
                if (isLogging()) VisionLog.writeLog("reload", "reload ratio: " + redRatio, true);
                else Logger.logFloat("reload ratio: ", redRatio);
                if (high ? !(redRatio > 0.0035f) || !(redRatio < 1.0f) : !(redRatio > 0.007f) || !(redRatio < 1.0f)) return null;
                return bounds;
            }
        }
    }

    @Override
    public final Rect detectFigure(int[] buffer, int imageWidth, int imageHeight, float minSaturation, int direction, boolean high) {
        switch (mode) {
            case 0:
            {
                Rect rect = new Rect(imageWidth, imageHeight, -1, -1);
                float total = 0, count = 0;
                float[] hsv = new float[3];
                int cx = imageWidth / 2;
                int cy = imageHeight / 2;
                for (int y = 0; y < imageHeight; y++) {
                    StringBuilder log = new StringBuilder();
                    for (int x = 0; x < imageWidth; x++) {
                        if (Math.hypot(x - cx, y - cy) > imageWidth / 2.0f) continue;
                        total++;
                        ColorConverter.toHsv(buffer[x + y * imageWidth], hsv);
                        if (isLogging()) {
                            if (log.length() > 0) log.append("|");
                            log.append(PixelLog.formatPixel(x, hsv));
                        }
                        if (hsv[0] > 15f && hsv[0] < 22f && hsv[1] > minSaturation) {
                            count++;
                            if (x < rect.left) rect.left = x;
                            if (x > rect.right) rect.right = x;
                            if (y < rect.top) rect.top = y;
                            if (y > rect.bottom) rect.bottom = y;
                        }
                    }
                    if (isLogging()) DebugLog.writeLog(LogBuilder.label("figure", direction), log.toString(), y > 0);
                }
                float ratio = count / total;
                if (isLogging()) DebugLog.writeLog(LogBuilder.label("figure", direction), "figure ratio: " + ratio, true);
                else Logger.logValue("figure ratio: ", ratio);
                if (high ? !(ratio > 0.015f) || !(ratio < 0.1f) : direction == 1 ? !(ratio > 0.03f) || !(ratio < 0.1f) : !(ratio > 0.03f) || !(ratio < 0.1f)) { return null; }
                else return rect;
            }
            default:
            {
                Rect bounds = new Rect(imageWidth, imageHeight, -1, -1);
                float redPixels = 0, totalPixels = 0;
                float[] hsv = new float[3];
                int centerX = imageWidth / 2;
                int centerY = imageHeight / 2;
                for (int y = 0; y < imageHeight; y++) {
                    StringBuilder pixelLog = new StringBuilder();
                    for (int x = 0; x < imageWidth; x++) {
                        if (Math.hypot(x - centerX, y - centerY) > imageWidth / 2.0f) continue;
                        totalPixels++;
                        ColorConverter.toHsv(buffer[x + y * imageWidth], hsv);
                        if (isLogging()) {
                            if (pixelLog.length() > 0) pixelLog.append("|");
                            pixelLog.append(LogBuilder.formatPixel(x, hsv));
                        }
                        boolean isRed = hsv[0] > 15f && hsv[0] < 22f && hsv[1] > minSaturation;
                        if (!isRed) continue;
                        redPixels++;
                        if (x < bounds.left) bounds.left = x;
                        if (x > bounds.right) bounds.right = x;
                        if (y < bounds.top) bounds.top = y;
                        if (y > bounds.bottom) bounds.bottom = y;
                    }
                    if (isLogging()) VisionLog.writeLog(LogBuilder.label("figure", direction), pixelLog.toString(), y > 0);
                }
                float redRatio = redPixels / totalPixels;
                if (isLogging()) VisionLog.writeLog(LogBuilder.label("figure", direction), "figure ratio: " + redRatio, true);
                else Logger.logFloat("figure ratio: ", redRatio);
                if (high ? !(redRatio > 0.015f) || !(redRatio < 0.1f) : direction == 1 ? !(redRatio > 0.03f) || !(redRatio < 0.1f) : !(redRatio > 0.03f) || !(redRatio < 0.1f)) return null;
                return bounds;
            }
        }
    }

}
