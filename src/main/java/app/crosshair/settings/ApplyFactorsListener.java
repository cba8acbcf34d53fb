/*
 * On Apply, writes both slider values to the current weapon's squat and voldemort factors, divided
 * by 100 so 25 becomes 0.25, then saves and refreshes only if a setter reports a change.
 */
package app.crosshair.settings;

import android.content.DialogInterface;

public final class ApplyFactorsListener implements DialogInterface.OnClickListener {
    public final SquatVoldemortClickListener owner;

    public ApplyFactorsListener(SquatVoldemortClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        boolean modified = owner.client.setSquatFactor(owner.owner.weaponIndex, owner.squatSlider.getValue() / 100f, -1, -1, -1, -1);
        // A separate if, not ||, makes the second setter run even when the first already changed
        // something.
        if (owner.client.setVoldemortFactor(owner.owner.weaponIndex, owner.voldemortSlider.getValue() / 100f, -1, -1, -1, -1)) {
            modified = true;
        }
        if (modified) {
            owner.client.saveConfig();
            owner.owner.refreshWeaponValues();
        }
    }
}
