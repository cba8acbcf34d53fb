/*
 * Remaps a value through a fixed table: a static block fills an int-keyed SparseArray of floats
 * once at class load, and interpolateAngle normalizes its input with the inherited normalizeAngle,
 * then interpolates linearly between neighbouring keys. scalePoint scales coordinates by two
 * constant factors.
 */
package app.vision;

import android.graphics.PointF;
import android.util.SparseArray;

import app.angle.AngleConverter;
import app.util.ConfigConverter;

public final class AngleMapper extends AngleConverter {

    /**
     * Public and mutable; SparseArray keeps keys sorted ascending, which the interpolation loop
     * relies on.
     */
    public static final SparseArray<Float> angleTable;
    static {
        angleTable = new SparseArray<>();

        ConfigConverter.putEntries(0f, angleTable, 0, 6.97f, 5, 14.11f, 10, 20.91f, 15);
        ConfigConverter.putEntries(27.41f, angleTable, 20, 33.7f, 25, 39.41f, 30, 45.03f, 35);
        ConfigConverter.putEntries(50.23f, angleTable, 40, 54.95f, 45, 59.51f, 50, 63.83f, 55);
        ConfigConverter.putEntries(68f, angleTable, 60, 71.9f, 65, 75.82f, 70, 79.34f, 75);
        ConfigConverter.putEntries(82.98f, angleTable, 80, 86.44f, 85, 90f, 90, 93.56f, 95);
        ConfigConverter.putEntries(97.02f, angleTable, 100, 100.66f, 105, 104.18f, 110, 108.1f, 115);
        ConfigConverter.putEntries(112f, angleTable, 120, 116.17f, 125, 120.49f, 130, 125.05f, 135);
        ConfigConverter.putEntries(129.77f, angleTable, 140, 134.97f, 145, 140.59f, 150, 146.3f, 155);
        ConfigConverter.putEntries(152.59f, angleTable, 160, 159.09f, 165, 165.89f, 170, 173.03f, 175);
        ConfigConverter.putEntries(180f, angleTable, 180, 187.38f, 185, 194.27f, 190, 201.26f, 195);
        ConfigConverter.putEntries(207.59f, angleTable, 200, 213.9f, 205, 219.7f, 210, 225.11f, 215);
        ConfigConverter.putEntries(230.25f, angleTable, 220, 235.27f, 225, 239.66f, 230, 243.93f, 235);
        ConfigConverter.putEntries(248.1f, angleTable, 240, 251.9f, 245, 255.78f, 250, 259.4f, 255);
        ConfigConverter.putEntries(263.03f, angleTable, 260, 266.46f, 265, 270f, 270, 273.54f, 275);
        ConfigConverter.putEntries(276.97f, angleTable, 280, 280.6f, 285, 284.22f, 290, 288.1f, 295);
        ConfigConverter.putEntries(291.9f, angleTable, 300, 296.07f, 305, 300.34f, 310, 304.73f, 315);
        ConfigConverter.putEntries(309.75f, angleTable, 320, 314.89f, 325, 320.3f, 330, 326.1f, 335);
        ConfigConverter.putEntries(332.41f, angleTable, 340, 338.74f, 345, 345.73f, 350, 352.62f, 355);
        // Tops the table so the final interval has an upper key.
        angleTable.put(360, 360f);
    }

    @Override
    public final float interpolateAngle(float cx, float offset) {
        cx = normalizeAngle(cx, offset);

        // Intervals are half-open: the lower key is included and the upper key excluded.
        for (int i = 1; i < angleTable.size(); i++) {
            if (cx >= angleTable.keyAt(i - 1) && cx < angleTable.keyAt(i)) {
                // For neighbours 10 → 20 and 15 → 30, cx 12 gives 20 + 10 * 2 / 5 = 24.
                return angleTable.valueAt(i - 1) + ((angleTable.valueAt(i) - angleTable.valueAt(i - 1)) *
                        (cx - angleTable.keyAt(i - 1)) / (angleTable.keyAt(i) - angleTable.keyAt(i - 1)));
            }
        }
        // Reached below the first key, at or above the last key, or for NaN; the normalized value
        // passes through unchanged, so 360 returns 360.
        return cx;
    }

    @Override
    public final PointF scalePoint(int x, int y) {
        // Halves x, scales y by 0.5725, and allocates a new PointF per call.
        return new PointF(x * (1 / 2f), y * 0.5725f);
    }
}
