/*
 * Click handler for a config's import button. When a config is present, it builds a dark confirm
 * dialog whose apply button runs ImportConfirmListener. It turns off background dimming and colors
 * the buttons through ImportDialogShowListener once the dialog is shown.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.miracletek.game.R;
import com.ixvivel.game.floatview.GameConfig;

public final class ImportClickListener implements View.OnClickListener {

	public final MouseSettingsActivity.ConfigAdapter adapter;
	public final GameConfig.Config config;

	public ImportClickListener(MouseSettingsActivity.ConfigAdapter adapter, GameConfig.Config config) {
		this.adapter = adapter;
		this.config = config;
	}

	@Override
	public void onClick(View v) {
		// A null config does nothing, so ImportConfirmListener reads config without checking it
		// again.
		if (config == null)
			return;
		AlertDialog dialog = new AlertDialog.Builder(adapter.activity,
			AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle(R.string.import_config_confirm)
			.setPositiveButton(R.string.apply,
				new ImportConfirmListener(this))
			.setNegativeButton(android.R.string.cancel, null).create();
		Window window = dialog.getWindow();
		if (window != null) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		dialog.setOnShowListener(new ImportDialogShowListener(this, dialog));
		dialog.show();
	}
}
