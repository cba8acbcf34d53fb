/*
 * Stores the raw marker-adjust slider step on the panel, while the label shows that step in
 * hundredths; for example, step 150 reads 1.5.
 */
package app.crosshair.settings;

final class MarkerAdjustSeekListener implements RatioSliderView.RatioCallback {
    private final DetectSettingsButtonListener panel;

    MarkerAdjustSeekListener(DetectSettingsButtonListener panel) {
        this.panel = panel;
    }

    @Override
    public String format(int value) {
        return String.valueOf(value / 100.0f);
    }

    @Override
    public void onValueChanged(int value, int slot, boolean tracking) {
        panel.markerAdjustFactor = value;
    }
}
