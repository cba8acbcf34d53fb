/*
 * Fills slot 0 of panel.autoMouseResolutionValues from a slider. maxRef is a one-element array
 * that is read on every call, so its owner can move the threshold later.
 */
package app.crosshair.settings;

final class MouseResolutionSeek1Listener implements RatioSliderView.RatioCallback {
    private final DetectSettingsButtonListener panel;
    private final int[] maxRef;
    private final int scale;

    MouseResolutionSeek1Listener(DetectSettingsButtonListener panel, int[] maxRef, int scale) {
        this.panel = panel;
        this.maxRef = maxRef;
        this.scale = scale;
    }

    @Override
    public String format(int value) {
        int max = maxRef[0];
        // Steps below maxRef[0]/scale snap to 0, and the rest are multiplied by scale. With max
        // 1000 and scale 100, step 5 reads 0 and step 12 reads 1200; scale must be nonzero.
        int adjusted = value < max / scale ? 0 : value;
        return String.valueOf(adjusted * scale);
    }

    @Override
    public void onValueChanged(int value, int slot, boolean tracking) {
        int max = maxRef[0];
        int adjusted = value < max / scale ? 0 : value;
        panel.autoMouseResolutionValues[0] = adjusted * scale;
    }
}
