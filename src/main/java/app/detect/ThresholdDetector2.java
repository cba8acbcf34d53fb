package app.detect;

import android.graphics.Color;
import android.graphics.Rect;
import android.util.Size;

import app.vision.VisionLogger;
import colorutil.ColorConverter;
import app.vision.DebugLog;
import logging.Logger;
import resutil.ResourceNames;
import textutil.ConfigConverter;

public final class ThresholdDetector2 implements Detector {

    public static final ThresholdDetector2 MODE_NONE = new ThresholdDetector2(0);

    public static final ThresholdDetector2 MODE_TWO = new ThresholdDetector2(2);
    public static final ThresholdDetector2 MODE_FOUR = new ThresholdDetector2(4);
    public static final ThresholdDetector2 MODE_SIX = new ThresholdDetector2(6);
    public static final ThresholdDetector2 MODE_NINE = new ThresholdDetector2(9, true);

    public static final ThresholdDetector2[] MODES = { ThresholdDetector2.MODE_NONE, new ThresholdDetector2(1, true),
            MODE_TWO, new ThresholdDetector2(3, true), MODE_FOUR, new ThresholdDetector2(5, true), MODE_SIX,
            new ThresholdDetector2(7, true), new ThresholdDetector2(8, false), MODE_NINE, new ThresholdDetector2(10, false),
            new ThresholdDetector2(10, true) };

    public final int mode;

    public boolean logging;

    public ThresholdDetector2(int mode) {
        this.mode = mode;
        this.logging = false;
    }

    public ThresholdDetector2(int mode, boolean logging) {
        this.mode = mode;
        this.logging = logging;
    }

    @Override
    public float getMinRatio() {
        switch (mode) {
        case 9:
            return 0;
        case 10:
            return 0;
        default:
            return 0;
        }
    }

    @Override
    public float getMaxRatio() {
        switch (mode) {
        case 9:
            return 0.4f;
        case 10:
            return 0.4f;
        default:
            return 0.4f;
        }
    }

    @Override
    public float getThreshold() {
        switch (mode) {
        case 9:
            return 0.85f;
        case 10:
            return 0.85f;
        default:
            return 0.85f;
        }
    }

    @Override
    public int getMode() {
        switch (mode) {
        case 9:
            return 1;
        case 10:
            return 1;
        default:
            return 1;
        }
    }

    @Override
    public float getOffset() {
        switch (mode) {
        case 9:
            return 0;
        case 10:
            return 0;
        default:
            return 0;
        }
    }

    @Override
    public void applyHighlight(int[] box, int boxWidth, int boxHeight, Rect rect, float threshold) {
    }

    @Override
    public int findIndex(int[] box, int boxWidth, int boxHeight, Rect rect) {
        return -1;
    }

    public boolean isLogging() {
        switch (mode) {
        case 9:
            return logging;
        case 10:
            return logging;
        default:
            return logging;
        }
    }

    @Override
    public void setLogging(boolean enable) {
        switch (mode) {
        case 9:
            logging = enable;
            break;
        case 10:
            logging = enable;
            break;
        default:
            logging = enable;
            break;
        }
    }

    @Override
    public Rect detectSight(int[] box, int boxWidth, int boxHeight, float threshold, boolean precise) {
        switch (mode) {
        case 0:
            return detectTargetMask0(box, boxWidth, boxHeight, threshold, precise);
        default:
            return detectTargetMask1(box, boxWidth, boxHeight, threshold, precise);
        }
    }

    private Rect detectTargetMask0(int[] box, int boxWidth, int boxHeight, float minSat, boolean precise) {
        Rect outline = new Rect(boxWidth, boxHeight, -1, -1);
        float[] hsv = new float[3];
        float pixCount = 0;
        for (int y = 0; y < boxHeight; y++) {
            StringBuilder log = new StringBuilder();
            for (int x = 0; x < boxWidth; x++) {
                ColorConverter.toHsv(box[boxWidth * y + x], hsv);
                if (isLogging()) {
                    if (log.length() > 0) {
                        log.append("|");
                    }
                    log.append(ConfigConverter.describeHsv(x, hsv));
                }
                if ((hsv[0] >= 355f || hsv[0] < 5f) && (hsv[1] >= minSat)) {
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
            if (isLogging()) {
                DebugLog.writeLog("sight", log.toString(), y > 0);
            }
        }
        final float ratio = pixCount / (boxWidth * boxHeight);
        if (isLogging()) {
            DebugLog.writeLog("sight", "sight ratio: " + ratio, true);
        }
        else {
            Logger.logRatio("sight ratio: ", ratio);
        }

        boolean match;
        if (precise) {
            match = ratio > 0.15f && ratio < 1f;
        }
        else {
            match = ratio > 0.3f && ratio < 1f;
        }

        return match ? outline : null;
    }

    private Rect detectTargetMask1(int[] box, int boxWidth, int boxHeight, float minSat, boolean precise) {
        Rect outline = new Rect(boxWidth, boxHeight, -1, -1);
        float[] hsv = new float[3];
        float pixCount = 0;
        for (int y = 0; y < boxHeight; y++) {
            StringBuilder log = new StringBuilder();
            for (int x = 0; x < boxWidth; x++) {
                ColorConverter.toHsv(box[boxWidth * y + x], hsv);
                if (isLogging()) {
                    if (log.length() > 0) {
                        log.append("|");
                    }
                    log.append(ResourceNames.describePixel(x, hsv));
                }
                if ((hsv[0] >= 355f || hsv[0] < 5f) && (hsv[1] >= minSat)) {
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
            if (isLogging()) {
                VisionLogger.writeLog("sight", log.toString(), y > 0);
            }
        }
        final float ratio = pixCount / (boxWidth * boxHeight);
        if (isLogging()) {
            VisionLogger.writeLog("sight", "sight ratio: " + ratio, true);
        }
        else {
            Logger.logRatioValue("sight ratio: ", ratio);
        }

        boolean match;
        if (precise) {
            match = ratio > 0.15f && ratio < 1f;
        }
        else {
            match = ratio > 0.3f && ratio < 1f;
        }

        return match ? outline : null;
    }

    @Override
    public Rect detectRect(int[] box, int boxWidth, int boxHeight, float minLum, boolean extended) {
        return null;
    }

    @Override
    public Rect detectFigure(int[] box, int boxWidth, int boxHeight, float minSat, int orient, boolean precise) {
        switch (mode) {
        case 0:
            return detectFigureMask0(box, boxWidth, boxHeight, minSat, orient, precise);
        default:
            return detectFigureMask1(box, boxWidth, boxHeight, minSat, orient, precise);
        }
    }

    private Rect detectFigureMask0(int[] box, int boxWidth, int boxHeight, float minSat, int orient, boolean precise) {
        Rect outline = new Rect(boxWidth, boxHeight, -1, -1);
        float[] hsv = new float[3];
        float pixCount = 0;
        for (int y = 0; y < boxHeight; y++) {
            StringBuilder log = new StringBuilder();
            for (int x = 0; x < boxWidth; x++) {
                ColorConverter.toHsv(box[boxWidth * y + x], hsv);
                if (isLogging()) {
                    if (log.length() > 0) {
                        log.append("|");
                    }
                    log.append(ConfigConverter.describeHsv(x, hsv));
                }
                if ((hsv[0] >= 50f && hsv[0] < 60f) && (hsv[1] >= minSat) && (hsv[2] > 0.5f)) {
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
            if (isLogging()) {
                DebugLog.writeLog(ResourceNames.resourceName("figure", orient), log.toString(), y > 0);
            }
        }
        final float ratio = pixCount / (boxWidth * boxHeight);
        if (isLogging()) {
            DebugLog.writeLog(ResourceNames.resourceName("figure", orient), "figure ratio: " + ratio, true);
        }
        else {
            Logger.logRatio("figure ratio: ", ratio);
        }

        boolean match;
        if (precise) {
            match = ratio > 0.05f && ratio < 0.75f;
        }
        else if (orient == 1) {
            match = ratio > 0.1f && ratio < 0.75f;
        }
        else {
            match = ratio > 0.05f && ratio < 0.75f;
        }

        return match ? outline : null;
    }

    private Rect detectFigureMask1(int[] box, int boxWidth, int boxHeight, float minSat, int orient, boolean precise) {
        Rect outline = new Rect(boxWidth, boxHeight, -1, -1);
        float[] hsv = new float[3];
        float pixCount = 0;
        for (int y = 0; y < boxHeight; y++) {
            StringBuilder log = new StringBuilder();
            for (int x = 0; x < boxWidth; x++) {
                ColorConverter.toHsv(box[boxWidth * y + x], hsv);
                if (isLogging()) {
                    if (log.length() > 0) {
                        log.append("|");
                    }
                    log.append(ResourceNames.describePixel(x, hsv));
                }
                if ((hsv[0] >= 50f && hsv[0] < 60f) && (hsv[1] >= minSat) && (hsv[2] > 0.5f)) {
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
            if (isLogging()) {
                VisionLogger.writeLog(ResourceNames.resourceName("figure", orient), log.toString(), y > 0);
            }
        }
        final float ratio = pixCount / (boxWidth * boxHeight);
        if (isLogging()) {
            VisionLogger.writeLog(ResourceNames.resourceName("figure", orient), "figure ratio: " + ratio, true);
        }
        else {
            Logger.logRatioValue("figure ratio: ", ratio);
        }

        boolean match;
        if (precise) {
            match = ratio > 0.05f && ratio < 0.75f;
        }
        else if (orient == 1) {
            match = ratio > 0.1f && ratio < 0.75f;
        }
        else {
            match = ratio > 0.05f && ratio < 0.75f;
        }

        return match ? outline : null;
    }

    @Override
    public Rect binarize(int[] box, int boxWidth, int boxHeight, Size dim, int[][] templates, boolean inverse) {
        return new Rect(ConfigConverter.offsetX(dim, 2, boxWidth / 2), ResourceNames.offsetY(dim, 2, boxHeight / 2),
                ConfigConverter.offsetX(dim, 2, boxWidth / 2) + dim.getWidth(),
                ResourceNames.offsetY(dim, 2, boxHeight / 2) + dim.getHeight());
    }

    @Override
    public boolean isMatch(int[] box, int boxWidth, int boxHeight, Rect rect) {
        switch (mode) {
        case 0:
            return matchMode0(box, boxWidth, boxHeight, rect);
        default:
            return matchMode1(box, boxWidth, boxHeight, rect);
        }
    }

    private boolean matchMode0(int[] box, int boxWidth, int boxHeight, Rect rect) {
        int x1 = rect.right;
        int y1 = rect.bottom;
        float red = 0;
        float[] hsv = new float[3];
        for (int i = rect.top; i < y1; i++) {
            if (i >= boxHeight) {
                break;
            }
            for (int j = rect.left; j < x1; j++) {
                if (j >= boxWidth) {
                    break;
                }
                int pixel = box[boxWidth * i + j];
                ColorConverter.toHsv(pixel, hsv);
                if (Color.alpha(pixel) == 0) {
                    box[boxWidth * i + j] = 0;
                }
                else if (((hsv[0] == 120f || hsv[0] == 300f || hsv[0] == 0f) && hsv[2] > 0.45f)) {
                    box[boxWidth * i + j] = 0xFFFFFFFF;
                }
                else if ((hsv[0] >= 25f && hsv[0] < 35f) && (hsv[1] > 0.7f) && (hsv[2] > 0.2f)) {
                    box[boxWidth * i + j] = 0xFFFFFFFF;
                }
                else {
                    box[boxWidth * i + j] = 0xFF000000;
                }

                // counts on the original pixel, before it was binarized
                if(Color.red(pixel) > 50 && Color.green(pixel) == 0 && Color.blue(pixel) == 0) {
                    red++;
                }
            }
        }

        final float ratio = red / (rect.width() * rect.height());
        Logger.logRatio("no bullet ratio: ", ratio);
        return ratio > 0.05f && ratio < 1;
    }

    private boolean matchMode1(int[] box, int boxWidth, int boxHeight, Rect rect) {
        int x1 = rect.right;
        int y1 = rect.bottom;
        float red = 0;
        float[] hsv = new float[3];
        for (int i = rect.top; i < y1; i++) {
            if (i >= boxHeight) {
                break;
            }
            for (int j = rect.left; j < x1; j++) {
                if (j >= boxWidth) {
                    break;
                }
                int pixel = box[boxWidth * i + j];
                ColorConverter.toHsv(pixel, hsv);
                if (Color.alpha(pixel) == 0) {
                    box[boxWidth * i + j] = 0;
                }
                else if (((hsv[0] == 120f || hsv[0] == 300f || hsv[0] == 0f) && hsv[2] > 0.45f)) {
                    box[boxWidth * i + j] = 0xFFFFFFFF;
                }
                else if ((hsv[0] >= 25f && hsv[0] < 35f) && (hsv[1] > 0.7f) && (hsv[2] > 0.2f)) {
                    box[boxWidth * i + j] = 0xFFFFFFFF;
                }
                else {
                    box[boxWidth * i + j] = 0xFF000000;
                }

                // counts on the original pixel, before it was binarized
                if(Color.red(pixel) > 50 && Color.green(pixel) == 0 && Color.blue(pixel) == 0) {
                    red++;
                }
            }
        }

        final float ratio = red / (rect.width() * rect.height());
        Logger.logRatioValue("no bullet ratio: ", ratio);
        return ratio > 0.05f && ratio < 1;
    }

    public boolean precedes(ThresholdDetector2 detector) {
        return (mode < detector.mode) || (!logging || ThresholdDetector2.MODE_NINE == this) && (mode == detector.mode);
    }
}
