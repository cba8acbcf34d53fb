/*
 * Reads the trimmed name from the dialog; a blank name only shows an error toast at the top of the
 * screen. Otherwise it inserts a config row under the device's config key, stores mappings under
 * the new id when needed, and appends the config to the activity's configList. It then calls
 * reloadConfigs and updateViews, which make the new config active and load its mappings back from
 * the database.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;
import android.util.Pair;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.miracletek.game.R;

import app.crosshair.settings.SettingsDatabase;
import settings.WeaponPreset;
import toast.DialogHelper;

/**
 * Save of the config name dialogs. Mode 0 creates an empty config; any other mode saves the
 * selected config's mappings, and its lock, under the new name. The new config becomes the
 * selected one. The keyboard is hidden either way.
 */
public final class SaveConfigClickListener implements DialogInterface.OnClickListener {
    public final MouseSettingsActivity activity;
    public final EditText input;
    public final int mode;

    public SaveConfigClickListener(MouseSettingsActivity activity, EditText input, int mode) {
        this.activity = activity;
        this.input = input;
        this.mode = mode;
    }

    /**
     * Takes the same arguments in the other order.
     */
    public SaveConfigClickListener(MouseSettingsActivity activity, int mode, EditText input) {
        this(activity, input, mode);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = input.getText().toString().trim();
        if (name.isEmpty()) {
            Toast toast = DialogHelper.makeErrorToast(activity, activity.getString(R.string.please_input_config_name), true);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
        } else {
            SettingsDatabase db = SettingsDatabase.getInstance();
            // For mode 0 the lock is always 0; otherwise it copies the lock state of the config
            // that is selected now.
            int locked = mode == 0 ? 0 : db.getConfigLockState(activity.selectedConfig.first);
            // The long row id is narrowed to int to match the Integer ids of configList.
            int id = (int) db.insertConfig(activity.gamePackage, MouseSettingsActivity.PACKAGE, name, locked, "", "");
            if (mode != 0) {
                WeaponPreset preset = new WeaponPreset();
                preset.packageName = MouseSettingsActivity.PACKAGE;
                preset.configId = id;
                preset.mappings.addAll(activity.macros);
                db.insertPreset(preset);
            }
            // Must be set before reloadConfigs, which finds this id as the last entry and selects
            // it; updateViews then sees an id that differs from activeConfig, stores it as active
            // and broadcasts the change.
            activity.selectedConfig = new Pair<>(id, name);
            activity.configList.add(activity.selectedConfig);
            activity.reloadConfigs();
            activity.updateViews();
            Toast toast = DialogHelper.makeToast(activity, activity.getString(R.string.save_success), true);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
        }
        // Runs on both branches, so it also runs after the blank-name error toast.
        new CancelClickListener(activity, 2, input).onClick(dialog, which);
    }
}
