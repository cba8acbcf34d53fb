/*
 * Click handler for a config's delete button. It builds a dark confirm dialog whose positive
 * button runs DeleteConfirmListener and whose cancel button only closes it. It then turns off
 * dimming behind the window and colors the buttons through DeleteDialogShowListener once the
 * dialog is shown.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.miracletek.game.R;
import com.ixvivel.game.floatview.GameConfig;

public final class DeleteClickListener implements View.OnClickListener {

	public final MouseSettingsActivity.ConfigAdapter adapter;
	public final GameConfig.Config config;

	public DeleteClickListener(MouseSettingsActivity.ConfigAdapter adapter, GameConfig.Config config) {
		this.adapter = adapter;
		this.config = config;
	}

	@Override
	public void onClick(View v) {
		AlertDialog dialog = new AlertDialog.Builder(adapter.activity,
			AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle(R.string.delete_config_confirm)
			.setPositiveButton(R.string.delete_config,
				new DeleteConfirmListener(this))
			.setNegativeButton(android.R.string.cancel, null).create();
		// The window is null-checked; without a window the dim flag is left as it is.
		Window window = dialog.getWindow();
		if (window != null) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		// Registered before show() so that it fires for this showing.
		dialog.setOnShowListener(new DeleteDialogShowListener(this, dialog));
		dialog.show();
	}
}
