/*
 * Confirm handler that sends command 0x33 to the device, schedules RebootDelayTask for one second
 * later on the activity's handler, and then leaves the screen through onBackPressed.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

public final class RebootClickListener implements DialogInterface.OnClickListener {

	public final RebootButtonListener buttonListener;

	public RebootClickListener(RebootButtonListener buttonListener) {
		this.buttonListener = buttonListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		buttonListener.appManager.writeMouseCommand(buttonListener.activity.deviceType, 0x33, 0);
		buttonListener.activity.handler.postDelayed(new RebootDelayTask(this), 1000L);
		buttonListener.activity.onBackPressed();
	}
}
