/*
 * Asks for confirmation before a config is deleted. Clicking the delete button only opens a
 * dialog; the deletion itself runs in ConfigDeleteClickListener when the positive button is
 * pressed, and that listener receives the same store, profile name and path. The cancel button has
 * no listener, so it just closes the dialog and nothing changes.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.View;

import com.miracletek.game.R;

import app.crosshair.settings.SettingsDatabase;

public final class DeleteConfigConfirmListener implements View.OnClickListener {
    public final MouseSettingsActivity activity;
    public final SettingsDatabase configStore;
    public final String profileName;
    public final String profilePath;

    public DeleteConfigConfirmListener(MouseSettingsActivity activity, SettingsDatabase configStore,
                                String profileName, String profilePath) {
        this.activity = activity;
        this.configStore = configStore;
        this.profileName = profileName;
        this.profilePath = profilePath;
    }

    @Override
    public void onClick(View v) {
        final MouseSettingsActivity activity = this.activity;
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.delete_config_confirm)
                .setPositiveButton(R.string.delete_config, new ConfigDeleteClickListener(activity, configStore, profileName, profilePath))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
    }
}
