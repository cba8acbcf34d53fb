package app.crosshair.settings;

import com.suke.widget.SwitchButton;

final class AccessoryVibrateCheckListener implements SwitchButton.OnCheckedChangeListener {
    private final SettingsPanel panel;

    AccessoryVibrateCheckListener(SettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onCheckedChanged(boolean checked) {
        // Kept on the panel only; SaveClickListener writes it to accessory_vibrate.
        panel.accessoryVibrate = checked;
    }
}
