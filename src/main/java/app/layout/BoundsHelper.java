/*
 * Forwards one layout calculation to ResourceNames.centeredTop under another class name.
 */
package app.layout;

import android.util.Size;

import resutil.ResourceNames;

/** RedDetector's name of ResourceNames.centeredTop. */
public final class BoundsHelper {

    /**
     * Passes size, div and centerY unchanged and returns centeredTop's result.
     */
    public static int centeredTop(Size size, int div, int centerY) {
        return ResourceNames.centeredTop(size, div, centerY);
    }
}
