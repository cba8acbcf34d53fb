/*
 * Closes the dialog and stores the client's current resource version in preferences as the skipped
 * version.
 */
package com.ixvivel.game.device;

import storage.StorageHelper;

import android.content.DialogInterface;

public final class SkipVersionListener implements DialogInterface.OnClickListener {
    public final WeaponDetectorClient client;
    public final com.ixvivel.game.util.GameSettings owner;

    public SkipVersionListener(WeaponDetectorClient c, com.ixvivel.game.util.GameSettings o) { client = c; owner = o; }

    @Override public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        int version = client.getResVersion();
        // Each skip writes the same key, so only the most recently skipped version is kept.
        StorageHelper.putInt(owner.preferences, "skipped_weapon_res_version", version);
    }
}
