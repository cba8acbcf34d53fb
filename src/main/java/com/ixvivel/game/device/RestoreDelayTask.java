package com.ixvivel.game.device;

/**
 * Second step of the restore sequence: it disconnects the device by id and address, then posts
 * RestoreRefreshTask on the activity's handler to run three seconds later.
 */
public final class RestoreDelayTask implements Runnable {

	public final RestoreClickListener clickListener;

	public RestoreDelayTask(RestoreClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void run() {
		clickListener.buttonListener.appManager.disconnectDevice(clickListener.buttonListener.deviceState.id,
			clickListener.buttonListener.deviceState.address);
		clickListener.buttonListener.activity.handler.postDelayed(new RestoreRefreshTask(this), 3000L);
	}
}
