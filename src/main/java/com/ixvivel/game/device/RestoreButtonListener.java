/*
 * Click handler that confirms a restore before it starts. The title is fixed, and the message is
 * worded for a mouse or keyboard by activity.isMouse. Confirming runs RestoreClickListener, which
 * reads this listener's appManager, activity and deviceState. Cancelling only closes the dialog.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.View;

import com.miracletek.game.R;
import com.ixvivel.game.util.Device;

public final class RestoreButtonListener implements View.OnClickListener {

	public final MouseSettingsActivity activity;
	public final InputClient appManager;
	public final Device.DeviceState deviceState;

	public RestoreButtonListener(InputClient appManager, MouseSettingsActivity activity, Device.DeviceState deviceState) {
		this.activity = activity;
		this.appManager = appManager;
		this.deviceState = deviceState;
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.restore_mouse);
		builder.setMessage(activity.isMouse ? R.string.restore_mouse_confirm : R.string.restore_keyboard_confirm);
		builder.setPositiveButton(R.string.restore_mouse_s, new RestoreClickListener(this));
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.create().show();
	}
}
