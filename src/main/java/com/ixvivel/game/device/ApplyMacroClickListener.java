/*
 * Shows a confirm dialog before one saved macro replaces the steps being edited. Its Apply button
 * gets an ApplyMacroListener built on this listener, which carries the adapter and macro it acts
 * on.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.miracletek.game.R;
import com.ixvivel.game.floatview.GameConfig;

import app.crosshair.settings.DialogButtonColorizer;

/**
 * Row button of the saved-macro list: asks before the macro replaces the steps being edited.
 */
public final class ApplyMacroClickListener implements View.OnClickListener {

	public final MouseMacroActivity.MacroAdapter adapter;
	public final GameConfig.Macro macro;

	public ApplyMacroClickListener(MouseMacroActivity.MacroAdapter adapter, GameConfig.Macro macro) {
		this.adapter = adapter;
		this.macro = macro;
	}

	@Override
	public void onClick(View v) {
		// The dialog uses the adapter's activity as its context and a dark device theme; Cancel
		// has no listener and only closes.
		AlertDialog dialog = new AlertDialog.Builder(adapter.activity,
			AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle(R.string.import_macro_confirm)
			.setPositiveButton(R.string.apply,
				new ApplyMacroListener(this))
			.setNegativeButton(android.R.string.cancel, null).create();
		Window window = dialog.getWindow();
		if (window != null) {
			// The window may be null, so the check comes first; clearing the flag leaves the
			// screen behind undimmed.
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		// Set before show() so that the colorizer's show listener runs when the dialog appears.
		dialog.setOnShowListener(new DialogButtonColorizer(adapter.activity, dialog));
		dialog.show();
	}
}
