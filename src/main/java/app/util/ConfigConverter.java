package app.util;

import android.util.SparseArray;

/** Fills a correction table: each value goes under its key. */
public final class ConfigConverter {

    public static void putEntries(float v0, SparseArray<Float> t, int k0, float v1, int k1, float v2, int k2, float v3, int k3) {
        t.put(k0, v0);
        t.put(k1, v1);
        t.put(k2, v2);
        t.put(k3, v3);
    }
}
