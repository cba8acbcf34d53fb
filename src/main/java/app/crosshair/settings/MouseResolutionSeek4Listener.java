/*
 * Fills slot 3 of panel.autoMouseResolutionValues from a slider. The threshold lives in maxRef[0],
 * an array shared by reference, so it is read fresh on every call.
 */
package app.crosshair.settings;

final class MouseResolutionSeek4Listener implements RatioSliderView.RatioCallback {
    private final DetectSettingsButtonListener panel;
    private final int[] maxRef;
    private final int scale;

    MouseResolutionSeek4Listener(DetectSettingsButtonListener panel, int[] maxRef, int scale) {
        this.panel = panel;
        this.maxRef = maxRef;
        this.scale = scale;
    }

    @Override
    public String format(int value) {
        int max = maxRef[0];
        // Anything below max/scale is zeroed and the rest is scaled. With max 600 and scale 20,
        // step 29 gives 0 and step 31 gives 620.
        int adjusted = value < max / scale ? 0 : value;
        return String.valueOf(adjusted * scale);
    }

    @Override
    public void onValueChanged(int value, int slot, boolean tracking) {
        int max = maxRef[0];
        int adjusted = value < max / scale ? 0 : value;
        panel.autoMouseResolutionValues[3] = adjusted * scale;
    }
}
