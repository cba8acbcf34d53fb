/*
 * Turns the after-fire weapon radio choice into bit 8 of the panel's packed sightOnOffAfterFire
 * value and always keeps its low byte.
 */
package app.crosshair.settings;

import android.widget.RadioGroup;

import com.miracletek.game.R;

final class AfterFireWeaponRadioListener implements RadioGroup.OnCheckedChangeListener {
    private final DetectSettingsButtonListener panel;

    AfterFireWeaponRadioListener(DetectSettingsButtonListener panel) {
        this.panel = panel;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int flags;
        switch (checkedId) {
            case R.id.sight_on_off_after_fire_weapon_shotgun:
                // The shotgun option clears everything above the low byte, so 0x103 becomes 0x03.
                flags = panel.sightOnOffAfterFire & 0xFF;
                panel.sightOnOffAfterFire = flags;
                break;
            case R.id.sight_on_off_after_fire_weapon_user:
                // The user option keeps the low byte and sets bit 8, so 0x03 becomes 0x103.
                // SightWeaponChooseClickListener only opens its picker while this upper byte is
                // nonzero. Any other id leaves the value unchanged.
                flags = (panel.sightOnOffAfterFire & 0xFF) | (1 << 8);
                panel.sightOnOffAfterFire = flags;
                break;
        }
    }
}
