package com.ixvivel.game.device;

import app.crosshair.settings.RatioSliderView;

public final class ScaledSliderListener implements RatioSliderView.RatioCallback {

	public final MouseSettingsActivity activity;
	public final int scale;
	public final InputClient appManager;
	/** 0 for the X slider (bits 0-15 of packedValue), 16 for the Y slider (bits 16-31). */
	public final int shift;

	public ScaledSliderListener(int scale, InputClient appManager, MouseSettingsActivity activity) {
		this(scale, appManager, activity, 0);
	}

	public ScaledSliderListener(int scale, InputClient appManager, MouseSettingsActivity activity, int shift) {
		this.activity = activity;
		this.scale = scale;
		this.appManager = appManager;
		this.shift = shift;
	}

	@Override
	public String format(int value) {
		return String.valueOf(value * scale);
	}

	@Override
	public void onValueChanged(int raw, int formatted, boolean fromUser) {
		if (shift != 0 && (activity.packedValue & 0xFFFF0000) == 0) {
			// the X/Y split is off: the high half stays zero and the Y slider sends nothing
			return;
		}
		// Only the 16 bits at shift belong to this slider, and the other half is kept. For example,
		// 0x00C80064 with raw 8 and scale 50 becomes 0x00C80190. Products above 0xFFFF are
		// truncated when stored.
		if ((activity.packedValue >> shift & 0xFFFF) != (raw * scale)) {
			activity.packedValue = activity.packedValue & ~(0xFFFF << shift) | ((raw * scale) & 0xFFFF) << shift;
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
