package com.ixvivel.game.device;

/**
 * Last step of the reboot sequence: it reconnects to the same address with the activity's device
 * type, reaching both through the listener chain.
 */
public final class RebootRefreshTask implements Runnable {

	public final RebootDelayTask delayTask;

	public RebootRefreshTask(RebootDelayTask delayTask) {
		this.delayTask = delayTask;
	}

	@Override
	public void run() {
		delayTask.clickListener.buttonListener.appManager.connectDevice(delayTask.clickListener.buttonListener.activity.deviceType, delayTask.clickListener.buttonListener.deviceState.address);
	}
}
