/*
 * Applies the same guard as the other macro lock listener, with the same order of checks: first a
 * locked selected config, then any macro whose deadzone is 1, each of which stops at a warning
 * dialog. Only when both checks pass does it open the macro editor, here with both flags true
 * instead of false.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.miracletek.game.R;

import app.crosshair.settings.SettingsDatabase;

public final class MacroLockResetClickListener implements View.OnClickListener {
    public final SettingsDatabase configStore;
    public final MouseSettingsActivity activity;
    public final Context context;

    public MacroLockResetClickListener(
            MouseSettingsActivity activity, SettingsDatabase configStore, Context context) {
        this.activity = activity;
        this.configStore = configStore;
        this.context = context;
    }

    /**
     * 检查配置和宏是否已锁定，均未锁定时调用startMacroEditor
     * @param v 视图
     */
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
        // The loop returns on the first match, so at most one macro warning appears per click.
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
        activity.startMacroEditor(true, true);
    }
}
