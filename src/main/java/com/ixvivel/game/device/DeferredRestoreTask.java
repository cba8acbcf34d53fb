/*
 * Runnable that disconnects a device by id and address, then posts a task on the activity's
 * handler that reconnects it 3000 ms later, using the activity's device type and the same address.
 */
package com.ixvivel.game.device;

import com.ixvivel.game.util.Device;

public final class DeferredRestoreTask implements Runnable {

	public final InputClient appManager;
	public final MouseSettingsActivity activity;
	public final Device.DeviceState deviceState;

	public DeferredRestoreTask(InputClient appManager, MouseSettingsActivity activity, Device.DeviceState deviceState) {
		this.activity = activity;
		this.appManager = appManager;
		this.deviceState = deviceState;
	}

	@Override
	public void run() {
		appManager.disconnectDevice(deviceState.id, deviceState.address);
		activity.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// deviceState.address is read when this inner task runs, not when it is posted.
				appManager.connectDevice(activity.deviceType, deviceState.address);
			}
		}, 3000L);
	}
}
