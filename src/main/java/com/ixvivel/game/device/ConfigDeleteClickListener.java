/*
 * Runs when deletion is confirmed. It removes the config at the spinner's current position from
 * the store and from the activity's list, then repairs the activity's active and selected configs
 * if either pointed at the deleted id. It finishes by reloading the list, refreshing the views and
 * broadcasting a config-changed intent so receivers can re-read the mouse config.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Pair;
import android.view.Gravity;
import android.widget.Toast;

import com.miracletek.game.R;

import app.crosshair.settings.SettingsDatabase;
import toast.DialogHelper;

public final class ConfigDeleteClickListener implements DialogInterface.OnClickListener {
    public final MouseSettingsActivity activity;
    public final SettingsDatabase configStore;
    public final String profileName;
    public final String profilePath;

    public ConfigDeleteClickListener(MouseSettingsActivity activity, SettingsDatabase configStore,
                              String profileName, String profilePath) {
        this.activity = activity;
        this.configStore = configStore;
        this.profileName = profileName;
        this.profilePath = profilePath;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final MouseSettingsActivity activity = this.activity;
        // The spinner position is read here and again for the removal; nothing in between changes
        // it, so both reads refer to the same entry.
        final Pair<Integer, String> config = activity.configList.get(activity.configSpinner.getSelectedItemPosition());

        configStore.deleteConfig(config.first, "MOUSE_GAME_PACKAGE_NAME");

        final Toast toast = DialogHelper.makeToast(activity, activity.getString(R.string.config_deleted, config.second), true);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();

        Pair<Integer, String> del = activity.configList.remove(activity.configSpinner.getSelectedItemPosition());
        if ((activity.activeConfig != null) && del.first.equals(activity.activeConfig.first)) {
            // The entry is removed before get(0) is read, so the new active config is always a
            // surviving one: with list [(3,A),(5,B)] and active id 3 deleted, id 5 is written to
            // the store as active and then loaded back.
            if (activity.configList.size() > 0) {
                int newActiveId = activity.configList.get(0).first;
                configStore.setActiveConfig(newActiveId, profileName, profilePath, "MOUSE_GAME_PACKAGE_NAME");
                activity.activeConfig = configStore.loadConfig(profileName, profilePath, "MOUSE_GAME_PACKAGE_NAME");
            } else {
                activity.activeConfig = null;
            }
        }

        // The selection falls back to the possibly new active config, so this check must come
        // after the active one; with no configs left, both end up null.
        if ((activity.selectedConfig != null) && del.first.equals(activity.selectedConfig.first)) {
            if (activity.activeConfig != null) {
                activity.selectedConfig = new Pair<>(activity.activeConfig.first, activity.activeConfig.second);
            } else {
                activity.selectedConfig = null;
            }
        }

        activity.reloadConfigs();
        activity.updateViews();

        activity.sendBroadcast(new Intent("com.ixvivel.game.util.action.MOUSE_CONFIG_CHANGED"));
    }
}
