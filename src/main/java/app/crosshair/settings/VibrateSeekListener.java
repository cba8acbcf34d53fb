/*
 * Shifts the zero-based vibration slider to a one-based intensity, so step 0 shows and stores 1.
 * SaveClickListener writes the result to preferences.
 */
package app.crosshair.settings;

final class VibrateSeekListener implements RatioSliderView.RatioCallback {
    private final DetectSettingsButtonListener panel;

    VibrateSeekListener(DetectSettingsButtonListener panel) {
        this.panel = panel;
    }

    @Override
    public String format(int value) {
        return String.valueOf(value + 1);
    }

    @Override
    public void onValueChanged(int value, int slot, boolean tracking) {
        panel.vibrateIntensity = value + 1;
    }
}
