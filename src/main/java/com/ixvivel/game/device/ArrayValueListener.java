/*
 * Slider callback that sets every key-delay entry of the device options to the slider value and
 * writes the resulting array to the device in a key-map command. The label shows the value
 * unchanged.
 */
package com.ixvivel.game.device;

import app.crosshair.settings.RatioSliderView;

import com.ixvivel.game.util.Device;

public final class ArrayValueListener implements RatioSliderView.RatioCallback {

	public final MouseSettingsActivity activity;
	public final Device.DeviceState deviceState;
	public final InputClient appManager;

	public ArrayValueListener(InputClient appManager, MouseSettingsActivity activity, Device.DeviceState deviceState) {
		this.activity = activity;
		this.deviceState = deviceState;
		this.appManager = appManager;
	}

	@Override
	public void onValueChanged(int raw, int formatted, boolean fromUser) {
		boolean changed = false;
		// Works on a copy, so deviceState.options.keyDelays itself is not modified here. For
		// example, {10, 20} with raw 10 becomes {10, 10} and changed is true.
		int[] values = deviceState.options.keyDelays.clone();
		for (int i = 0; i < values.length; i++) {
			if (values[i] != raw) {
				values[i] = raw;
				changed = true;
			}
		}
		// A write happens only when some entry differed and fromUser is false. An empty array
		// leaves changed false and sends nothing.
		if (!changed || fromUser)
			return;
		appManager.writeKeyMapCommand(activity.deviceType, 0, 0, activity.modeFlags | 0x08, null, null, 255, 255, values, 255, 127, 255, 255);
	}

	@Override
	public String format(int value) {
		return String.valueOf(value);
	}
}
