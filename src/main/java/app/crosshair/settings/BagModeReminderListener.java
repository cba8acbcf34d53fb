/*
 * When the dialog button is pressed, stores false under the bag_mode_remind key in the
 * GameSettings preferences through StorageHelper.
 */
package app.crosshair.settings;

import android.content.DialogInterface;

import com.ixvivel.game.util.GameSettings;

import storage.StorageHelper;

public final class BagModeReminderListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        StorageHelper.putBoolean(GameSettings.getInstance().preferences, "bag_mode_remind", false);
    }
}
