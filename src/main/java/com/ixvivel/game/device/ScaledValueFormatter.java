/*
 * Slider callback that only formats: the label is the raw value times scale, so 8 with scale 50
 * shows 400, and value changes are ignored.
 */
package com.ixvivel.game.device;

import app.crosshair.settings.RatioSliderView;

public final class ScaledValueFormatter implements RatioSliderView.RatioCallback {

	public final int scale;

	public ScaledValueFormatter(int scale) {
		this.scale = scale;
	}

	@Override
	public String format(int value) {
		return String.valueOf(value * scale);
	}

	@Override
	public void onValueChanged(int raw, int formatted, boolean fromUser) {
	}
}
