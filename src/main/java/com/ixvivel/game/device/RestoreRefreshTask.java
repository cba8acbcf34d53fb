package com.ixvivel.game.device;

/**
 * Last step of the restore sequence: it reconnects to the same address with the activity's device
 * type, reaching both through the listener chain.
 */
public final class RestoreRefreshTask implements Runnable {

	public final RestoreDelayTask delayTask;

	public RestoreRefreshTask(RestoreDelayTask delayTask) {
		this.delayTask = delayTask;
	}

	@Override
	public void run() {
		delayTask.clickListener.buttonListener.appManager.connectDevice(delayTask.clickListener.buttonListener.activity.deviceType, delayTask.clickListener.buttonListener.deviceState.address);
	}
}
