/*
 * Fills slot 2 of panel.autoMouseResolutionValues from a slider. The label and the stored value
 * use the same snap-and-scale rule, so they cannot drift apart.
 */
package app.crosshair.settings;

final class MouseResolutionSeek3Listener implements RatioSliderView.RatioCallback {
    private final DetectSettingsButtonListener panel;
    private final int[] maxRef;
    private final int scale;

    MouseResolutionSeek3Listener(DetectSettingsButtonListener panel, int[] maxRef, int scale) {
        this.panel = panel;
        this.maxRef = maxRef;
        this.scale = scale;
    }

    @Override
    public String format(int value) {
        int max = maxRef[0];
        // Values under maxRef[0]/scale become 0. For example, with max 1000 and scale 100, step 9
        // gives 0 and step 10 gives 1000.
        int adjusted = value < max / scale ? 0 : value;
        return String.valueOf(adjusted * scale);
    }

    @Override
    public void onValueChanged(int value, int slot, boolean tracking) {
        int max = maxRef[0];
        int adjusted = value < max / scale ? 0 : value;
        panel.autoMouseResolutionValues[2] = adjusted * scale;
    }
}
