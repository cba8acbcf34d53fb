/*
 * Confirm handler that sends command 0x35 to the device, schedules RestoreDelayTask for one second
 * later on the activity's handler, and then leaves the screen through onBackPressed.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

public final class RestoreClickListener implements DialogInterface.OnClickListener {

	public final RestoreButtonListener buttonListener;

	public RestoreClickListener(RestoreButtonListener buttonListener) {
		this.buttonListener = buttonListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		buttonListener.appManager.writeMouseCommand(buttonListener.activity.deviceType, 0x35, 0);
		buttonListener.activity.handler.postDelayed(new RestoreDelayTask(this), 1000L);
		buttonListener.activity.onBackPressed();
	}
}
