/*
 * Mirrors the weapon-vibration switch into panel.weaponVibrate, which SaveClickListener later
 * stores under the weapon_vibrate preference key.
 */
package app.crosshair.settings;

import com.suke.widget.SwitchButton;

final class WeaponVibrateCheckListener implements SwitchButton.OnCheckedChangeListener {
    private final DetectSettingsButtonListener panel;

    WeaponVibrateCheckListener(DetectSettingsButtonListener panel) {
        this.panel = panel;
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean checked) {
        panel.weaponVibrate = checked;
    }
}
