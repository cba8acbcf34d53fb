/*
 * Apply handler for the import dialog. It checks the device binding of a locked config and closes
 * the config list dialog. It then parses the config's data into mouse presets and stores a new
 * config row plus one WeaponPreset holding them in SettingsDatabase. Finally it makes the new row
 * the activity's selected config and reloads mappings, the config list and the views. Null data,
 * or data that GameConfig.parseKeys returns null for, gives only a failure toast, after the list
 * dialog is already closed.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.miracletek.game.R;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.Device;

import java.util.ArrayList;

import app.crosshair.settings.DialogButtonColorizer;
import app.crosshair.settings.SettingsDatabase;
import settings.WeaponPreset;
import toast.DialogHelper;

public final class ImportConfirmListener implements DialogInterface.OnClickListener {

	public final ImportClickListener clickListener;

	public ImportConfirmListener(ImportClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MouseSettingsActivity.ConfigAdapter adapter = clickListener.adapter;
		MouseSettingsActivity activity = adapter.activity;
		GameConfig.Config config = clickListener.config;
		// A locked config bound to an address is applied only if that device is found, connected
		// and not unbound. Otherwise a warning appears and the list dialog stays open.
		if (config.locked == 1 && !TextUtils.isEmpty(config.boundAddress)) {
			Device device = Device.getInstance();
			Device.DeviceState state = device.findStateByAddress(config.boundAddress);
			if (state == null || !device.isConnected(state.id) || state.unbound) {
				AlertDialog warning = new AlertDialog.Builder(activity,
					AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle(
					R.string.apply_with_bound_address_warning)
					.setNegativeButton(android.R.string.cancel, null).create();
				Window window = warning.getWindow();
				if (window != null) {
					window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				}
				warning.setOnShowListener(
					new DialogButtonColorizer(activity, warning));
				warning.show();
				return;
			}
		}
		adapter.dialog.dismiss();
		String data = config.data;
		if (data != null) {
			ArrayList<MouseConfig> presets = GameConfig.parseKeys(data);
			if (presets != null) {
				// The key comes from the activity's device type, so the new row is stored under
				// the key for the device currently shown.
				String key = Device.getInstance().getConfigKey(activity.deviceType);
				SettingsDatabase db = SettingsDatabase.getInstance();
				String pkg = "MOUSE_GAME_PACKAGE_NAME";
				long result = db.insertConfig(key, pkg, config.name, config.locked, config.boundAddress,
					config.icon);
				// The row id from insertConfig is narrowed to int. It is used as both the preset's
				// configId and the selected config, which ties the preset to the new row.
				int id = (int) result;
				activity.selectedConfig = new Pair<>((int) result, config.name);
				WeaponPreset preset = new WeaponPreset();
				preset.packageName = pkg;
				preset.configId = id;
				// Each parsed MouseConfig is added to the single preset in list order. An empty
				// list still leads to insertPreset being called.
				for (MouseConfig preset1 : presets) {
					preset.add(preset1);
				}
				db.insertPreset(preset);
				// The lock state is read back for the new row rather than taken from
				// config.locked. A locked row adds a warning dialog on top of the success toast.
				if (db.getConfigLockState(id) == 1) {
					new AlertDialog.Builder(activity).setTitle(R.string.warning)
						.setMessage(R.string.config_locked_warning)
						.setPositiveButton(android.R.string.ok, null).create().show();
				}
				Toast success = DialogHelper.makeToast(activity,
					activity.getString(R.string.save_success), true);
				success.setGravity(Gravity.TOP, 0, 0);
				success.show();
				activity.macros = db.getMappings(activity.selectedConfig.first);
				activity.configList = db.getConfigs(activity.gamePackage, pkg);
				// A fixed entry with id Integer.MAX_VALUE goes at index 0, ahead of every stored
				// config.
				activity.configList.add(0, new Pair<>(Integer.MAX_VALUE,
					activity.getString(R.string.mouse_config_on_fds)));
				// Runs last, after macros, configList and selectedConfig have all been replaced.
				activity.reloadConfigs();
				activity.updateViews();
			} else {
				Toast failure = DialogHelper.makeErrorToast(activity,
					activity.getString(R.string.save_fail), true);
				failure.setGravity(Gravity.TOP, 0, 0);
				failure.show();
			}
		} else {
			Toast failure = DialogHelper.makeErrorToast(activity, activity.getString(R.string.save_fail),
				true);
			failure.setGravity(Gravity.TOP, 0, 0);
			failure.show();
		}
	}
}
