/*
 * Fills slot 4 of panel.autoMouseResolutionValues from a slider. Its format method shows exactly
 * the value that onValueChanged would store for the same step.
 */
package app.crosshair.settings;

final class MouseResolutionSeek6Listener implements RatioSliderView.RatioCallback {
    private final DetectSettingsButtonListener panel;
    private final int[] maxRef;
    private final int scale;

    MouseResolutionSeek6Listener(DetectSettingsButtonListener panel, int[] maxRef, int scale) {
        this.panel = panel;
        this.maxRef = maxRef;
        this.scale = scale;
    }

    @Override
    public String format(int value) {
        int max = maxRef[0];
        // The cutoff is maxRef[0]/scale using integer division. With max 1000 and scale 100, step
        // 7 gives 0 and step 25 gives 2500.
        int adjusted = value < max / scale ? 0 : value;
        return String.valueOf(adjusted * scale);
    }

    @Override
    public void onValueChanged(int value, int slot, boolean tracking) {
        int max = maxRef[0];
        int adjusted = value < max / scale ? 0 : value;
        panel.autoMouseResolutionValues[4] = adjusted * scale;
    }
}
