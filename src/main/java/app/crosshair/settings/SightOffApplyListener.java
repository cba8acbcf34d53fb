/*
 * Applies the sight-off slider value to the client's config when Apply is pressed. Progress is
 * divided by 100, so 45 becomes 0.45, and the check below turns 0 into 1e-06. The config is saved
 * and the weapon values refreshed only when the stored ratio actually changed; with no config
 * loaded nothing is written.
 */
package app.crosshair.settings;

import android.content.DialogInterface;

import com.miracletek.game.R;
import com.ixvivel.input.api.WeaponConfig;

public final class SightOffApplyListener implements DialogInterface.OnClickListener {
    public final SightOffClickListener owner;
    public final RatioSliderView slider;

    public SightOffApplyListener(SightOffClickListener owner, RatioSliderView slider) {
        this.owner = owner;
        this.slider = slider;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        float ratio = slider.getValue() / 100f;
        // a zero ratio is stored as a tiny positive value
        if (ratio == 0f) {
            ratio = 1e-06f;
        }
        WeaponConfig config = owner.client.config;
        boolean modified;
        if (config != null && config.sightOffRatio != ratio) {
            config.sightOffRatio = ratio;
            modified = true;
        } else {
            modified = false;
        }
        if (modified) {
            owner.client.saveConfig();
            owner.owner.refreshWeaponValues();
            // The label gets a trailing * when the stored ratio is above zero and differs from the
            // default; with a 0.5 default, slider 50 gives exactly 0.5 and the plain label.
            final boolean customRatio = owner.client.config != null && owner.client.config.sightOffRatio > 0f && owner.client.config.sightOffRatio != owner.client.defaultSightOffRatio;
            if (customRatio) {
                owner.sightOffButton.setText(owner.owner.context.getString(R.string.intensity_sight_off_s) + "*");
            } else {
                owner.sightOffButton.setText(R.string.intensity_sight_off_s);
            }
        }
    }
}
