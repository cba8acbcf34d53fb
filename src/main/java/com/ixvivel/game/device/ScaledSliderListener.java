package com.ixvivel.game.device;

import app.crosshair.settings.RatioSliderView;

public final class ScaledSliderListener implements RatioSliderView.RatioCallback {

	public final MouseSettingsActivity activity;
	public final int scale;
	public final InputClient appManager;

	public ScaledSliderListener(int scale, InputClient appManager, MouseSettingsActivity activity) {
		this.activity = activity;
		this.scale = scale;
		this.appManager = appManager;
	}

	@Override
	public String format(int value) {
		return String.valueOf(value * scale);
	}

	@Override
	public void onChanged(int raw, int formatted, boolean fromUser) {
		// Only the low 16 bits belong to this slider, and the high half is kept. For example,
		// 0x00C80064 with raw 8 and scale 50 becomes 0x00C80190. Products above 0xFFFF are
		// truncated when stored.
		if ((activity.packedValue & 0xFFFF) != (raw * scale)) {
			activity.packedValue = activity.packedValue & ~0xFFFF | (raw * scale) & 0xFFFF;
			for (MouseSettingsActivity.ResolutionItem item : activity.items) {
				// An item is selected only if its value equals the whole packed value, both halves
				// included.
				item.selected = activity.packedValue == item.value;
			}
			activity.gridView.getAdapter().notifyDataSetChanged();
		}
		if (!fromUser) {
			// The write happens whenever fromUser is false, even if the packed value did not
			// change.
			appManager.writeKeyMapCommand(activity.deviceType, activity.packedValue, 0, 0, null, null, 255, 255, null, 255, 127, 255, 255);
		}
	}
}
