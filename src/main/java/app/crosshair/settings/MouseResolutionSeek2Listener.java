/*
 * Fills slot 1 of panel.autoMouseResolutionValues from a slider. It reads the threshold from the
 * one-element maxRef array on each call, so changes to it apply at once.
 */
package app.crosshair.settings;

final class MouseResolutionSeek2Listener implements RatioSliderView.RatioCallback {
    private final DetectSettingsButtonListener panel;
    private final int[] maxRef;
    private final int scale;

    MouseResolutionSeek2Listener(DetectSettingsButtonListener panel, int[] maxRef, int scale) {
        this.panel = panel;
        this.maxRef = maxRef;
        this.scale = scale;
    }

    @Override
    public String format(int value) {
        int max = maxRef[0];
        // Integer division sets the cutoff. With max 800 and scale 50 the cutoff is 16, so step 15
        // shows and stores 0 and step 16 gives 800.
        int adjusted = value < max / scale ? 0 : value;
        return String.valueOf(adjusted * scale);
    }

    @Override
    public void onValueChanged(int value, int slot, boolean tracking) {
        int max = maxRef[0];
        int adjusted = value < max / scale ? 0 : value;
        panel.autoMouseResolutionValues[1] = adjusted * scale;
    }
}
