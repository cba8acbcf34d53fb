/*
 * Fills slot 5, the last slot this group of listeners writes, of panel.autoMouseResolutionValues
 * from a slider. It reads the threshold from maxRef[0] on every call.
 */
package app.crosshair.settings;

final class MouseResolutionSeek8Listener implements RatioSliderView.RatioCallback {
    private final DetectSettingsButtonListener panel;
    private final int[] maxRef;
    private final int scale;

    MouseResolutionSeek8Listener(DetectSettingsButtonListener panel, int[] maxRef, int scale) {
        this.panel = panel;
        this.maxRef = maxRef;
        this.scale = scale;
    }

    @Override
    public String format(int value) {
        int max = maxRef[0];
        // Steps under maxRef[0]/scale snap to 0 and the others are multiplied by scale. For
        // example, with max 1000 and scale 100, step 11 gives 1100.
        int adjusted = value < max / scale ? 0 : value;
        return String.valueOf(adjusted * scale);
    }

    @Override
    public void onValueChanged(int value, int slot, boolean tracking) {
        int max = maxRef[0];
        int adjusted = value < max / scale ? 0 : value;
        panel.autoMouseResolutionValues[5] = adjusted * scale;
    }
}
