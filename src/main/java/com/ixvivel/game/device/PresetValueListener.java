/*
 * Slider callback that shows the raw value as its label. On a change, it writes that value to the
 * device as the key-map argument where ArrayValueListener and ScaledSliderListener pass 127, with
 * modeFlags plus bit 0x08 as the flags argument.
 */
package com.ixvivel.game.device;

import app.crosshair.settings.RatioSliderView;

import com.ixvivel.game.util.Device;

public final class PresetValueListener implements RatioSliderView.RatioCallback {

	public final MouseSettingsActivity activity;
	public final Device.DeviceState deviceState;
	public final InputClient appManager;

	public PresetValueListener(InputClient appManager, MouseSettingsActivity activity, Device.DeviceState deviceState) {
		this.activity = activity;
		this.deviceState = deviceState;
		this.appManager = appManager;
	}

	@Override
	public String format(int value) {
		return String.valueOf(value);
	}

	@Override
	public void onValueChanged(int raw, int formatted, boolean fromUser) {
		// Compared with the stored angleTuning, so setting the slider to the device's current
		// value sends nothing.
		if (deviceState.options.angleTuning == raw || fromUser)
			return;
		appManager.writeKeyMapCommand(activity.deviceType, 0, 0, activity.modeFlags | 0x08, null, null, 255, 255, null, 255, raw, 255, 255);
	}
}
