package config;

import java.util.HashMap;

/**
 * Screen-capture mode per game package. Mode 0 captures the plain game screen; a non-zero mode
 * also reads the bag (inventory) regions.
 */
public final class CaptureMode {
    /** Game package to capture mode; games not listed use mode 0. */
    public static final HashMap<String, Integer> modes = new HashMap<>();

    static {
        // The specially optimised game, as GameSettings names it.
        modes.put("com.tencent.tmgp.gnyx", 1);
    }

    private CaptureMode() {
    }

    public static int forGame(String gamePackage) {
        Integer mode = modes.get(gamePackage);
        return mode == null ? 0 : mode;
    }

    /**
     * True for a mode that reads the bag regions.
     */
    public static boolean isBagMode(int mode) {
        return mode != 0;
    }
}
