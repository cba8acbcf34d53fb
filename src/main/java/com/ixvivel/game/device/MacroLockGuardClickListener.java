/*
 * Guards the macro editor. On click, it refuses with a warning dialog if the selected config is
 * locked in the store or any of the activity's macros is marked locked; otherwise it opens the
 * editor with both flags false. The config check runs first and only for a selected id other than
 * Integer.MAX_VALUE, so that id skips the store lookup.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.miracletek.game.R;

import app.crosshair.settings.SettingsDatabase;

public final class MacroLockGuardClickListener implements View.OnClickListener {
    public final SettingsDatabase configStore;
    public final MouseSettingsActivity activity;
    public final Context context;

    public MacroLockGuardClickListener(
            MouseSettingsActivity activity, SettingsDatabase configStore, Context context) {
        this.activity = activity;
        this.configStore = configStore;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        final MouseSettingsActivity activity = this.activity;
        final Context context = this.context;
        //如果配置已锁定
        if ((activity.selectedConfig.first != Integer.MAX_VALUE)
                && (configStore.getConfigLockState(activity.selectedConfig.first) == 1)) {
            final AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.config_locked_warning)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
            dialog.show();
            return;
        }
        // One macro whose deadzone is 1 is enough to block; the first match shows the warning and
        // returns.
        for (MouseConfig config : activity.macros) {
            if (config.deadzone == 1) {
                final AlertDialog dialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.macro_locked_warning)
                        .setPositiveButton(android.R.string.ok, null)
                        .create();
                dialog.show();
                return;
            }
        }
        // This point is reached only after both checks pass without a dialog.
        activity.startMacroEditor(false, false);
    }
}
