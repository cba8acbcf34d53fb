/*
 * Mirrors the accessory-vibration switch into panel.accessoryVibrate and holds no state of its
 * own; SaveClickListener later stores that value under the accessory_vibrate preference key.
 */
package app.crosshair.settings;

import com.suke.widget.SwitchButton;

final class AccessoryVibrateCheckListener implements SwitchButton.OnCheckedChangeListener {
    private final DetectSettingsButtonListener panel;

    AccessoryVibrateCheckListener(DetectSettingsButtonListener panel) {
        this.panel = panel;
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean checked) {
        panel.accessoryVibrate = checked;
    }
}
