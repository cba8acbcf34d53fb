/*
 * Plain reset button of the reset dialog: with no backup first, it resets intensity data for the
 * three flags chosen on the owner, reveals both apply buttons, then refreshes the weapon values
 * and the title.
 */
package app.crosshair.settings;

import android.content.DialogInterface;
import android.view.View;

public final class ResetConfirmListener implements DialogInterface.OnClickListener {
    public final ResetIntensityClickListener owner;

    public ResetConfirmListener(ResetIntensityClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.client.resetIntensity(owner.intensityChecked, owner.adjustmentChecked, owner.figureChecked);
        owner.owner.refreshWeaponValues();
        owner.applyAndSaveButton.setVisibility(View.VISIBLE);
        owner.applyButton.setVisibility(View.VISIBLE);
        owner.owner.updateTitle();
    }
}
