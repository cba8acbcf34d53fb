/*
 * Handles a click for one of two activities, chosen by the mode given at construction. Mode 0
 * treats the host as a MouseAdjustmentActivity and runs its back handling. Any other mode treats
 * the host as a MouseSettingsActivity and opens a non-cancelable dialog with a text field, wires
 * save and cancel listeners to that field, and then queues a task to show the keyboard. The host
 * must be the subclass the mode expects, or the cast throws ClassCastException.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.miracletek.game.R;
import com.ixvivel.game.BaseActivity;

public final class MouseDialogClickListener implements View.OnClickListener {

	public final int mode;
	public final BaseActivity host;

	public MouseDialogClickListener(BaseActivity host, int mode) {
		this.mode = mode;
		this.host = host;
	}

	@Override
	public final void onClick(View view) {
		int mode = this.mode;
		BaseActivity host = this.host;
		switch(mode) {
		case 0:
			MouseAdjustmentActivity adjustmentActivity = (MouseAdjustmentActivity) host;
			adjustmentActivity.onBackPressed();
			break;
		default:
			// Ask for the name of a new config
			MouseSettingsActivity settingsActivity = (MouseSettingsActivity) host;
			View inputView = LayoutInflater.from(settingsActivity).inflate(R.layout.edittext, null);
			EditText text = (EditText) inputView.findViewById(R.id.editText);
			AlertDialog dialog = new AlertDialog.Builder(settingsActivity).setTitle(R.string.config_create)
					.setPositiveButton(R.string.save, new SaveConfigClickListener(settingsActivity, text, 0))
					.setNegativeButton(android.R.string.cancel, new CancelClickListener(settingsActivity, 2, text))
					.setCancelable(false).create();
			if (dialog.getWindow() != null) {
				dialog.setView(inputView, 50, 25, 50, 0);
			}
			text.setTextColor(settingsActivity.getResources().getColor(R.color.colorTextPrimary));
			dialog.show();
			// Posted to the input view's queue, so it runs after show() has returned on the UI
			// thread.
			inputView.post(new ShowKeyboardRunnable(settingsActivity, InputClient.getInstance(), text, 0));
			break;
		}
	}
}
