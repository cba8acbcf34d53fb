package app.crosshair.settings;

final class VibrateSeekListener implements SettingSeekBar.RatioCallback {
    private final SettingsPanel panel;

    VibrateSeekListener(SettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public String format(int value) {
        // Seek value 0 is intensity 1; the label and stored value use the same 1-based number.
        return String.valueOf(value + 1);
    }

    @Override
    public void onValueChanged(int value, int maxValue, boolean fromUser) {
        panel.vibrateIntensity = value + 1;
    }
}
