/*
 * Handles the export-then-reset button of the dialog built by ResetIntensityClickListener. It
 * reads the client, backupName and the three reset flags from that owner. After a successful
 * export it runs the same reset, refresh, button reveal and title update as ResetConfirmListener.
 */
package app.crosshair.settings;

import android.content.DialogInterface;
import android.view.View;

import com.miracletek.game.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Exports a backup, then resets only if exportIntensity returns true, so a failed export leaves the
 * settings unchanged.
 */
public final class ExportThenResetListener implements DialogInterface.OnClickListener {
    public final ResetIntensityClickListener owner;

    public ExportThenResetListener(ResetIntensityClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Without a loaded config there is nothing to back up, as when the export fails.
        if (owner.client.config == null) {
            return;
        }
        // The backup title is the auto_backup_intensity string filled with the current time in
        // yyyy-MM-dd HH:mm:ss form, and Locale.US keeps that pattern's digits the same whatever
        // the device locale is.
        boolean modified = owner.client.exportIntensity(
                owner.owner.context,
                owner.backupName,
                owner.owner.context.getString(
                        R.string.auto_backup_intensity,
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())
                ),
                owner.owner.context.getString(R.string.app_name),
                owner.owner.context.getString(R.string.auto_backup_intensity_desc),
                "",
                owner.client.config.expiry,
                false,
                false,
                false,
                owner.client.config != null && owner.client.config.locked,
                true,
                true,
                true,
                true,
                null,
                null
        );
        if (modified) {
            owner.client.resetIntensity(owner.intensityChecked, owner.adjustmentChecked, owner.figureChecked);
            owner.owner.refreshWeaponValues();
            // Both apply buttons are shown after the reset, as ResetConfirmListener also does.
            owner.applyAndSaveButton.setVisibility(View.VISIBLE);
            owner.applyButton.setVisibility(View.VISIBLE);
            owner.owner.updateTitle();
        }
    }
}
