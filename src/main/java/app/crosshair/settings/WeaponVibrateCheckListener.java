package app.crosshair.settings;

import com.suke.widget.SwitchButton;

final class WeaponVibrateCheckListener implements SwitchButton.OnCheckedChangeListener {
    private final SettingsPanel panel;

    WeaponVibrateCheckListener(SettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onCheckedChanged(boolean checked) {
        // Kept on the panel only; SaveClickListener writes it to weapon_vibrate.
        panel.weaponVibrate = checked;
    }
}
