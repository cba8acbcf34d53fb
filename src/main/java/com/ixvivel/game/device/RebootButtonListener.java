/*
 * Click handler that asks for confirmation before a reboot. The title is worded for a mouse or a
 * keyboard according to activity.isMouse. Confirming runs RebootClickListener, which carries this
 * listener's fields into the reboot sequence. Cancelling only closes the dialog.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.View;

import com.miracletek.game.R;
import com.ixvivel.game.util.Device;

public final class RebootButtonListener implements View.OnClickListener {

	public final MouseSettingsActivity activity;
	public final InputClient appManager;
	public final Device.DeviceState deviceState;

	public RebootButtonListener(InputClient appManager, MouseSettingsActivity activity, Device.DeviceState deviceState) {
		this.activity = activity;
		this.appManager = appManager;
		this.deviceState = deviceState;
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.isMouse ? R.string.reboot_mouse_confirm : R.string.reboot_keyboard_confirm);
		builder.setPositiveButton(R.string.reboot_mouse_s, new RebootClickListener(this));
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.create().show();
	}
}
