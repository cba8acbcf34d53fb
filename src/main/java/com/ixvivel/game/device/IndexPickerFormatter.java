/*
 * Slider callback that shows a value as its plain decimal text, for example 7 as "7", and ignores
 * value changes.
 */
package com.ixvivel.game.device;

import app.crosshair.settings.RatioSliderView;

public final class IndexPickerFormatter implements RatioSliderView.RatioCallback {
    public IndexPickerFormatter() {
        super();
    }

    @Override
    public void onValueChanged(int oldval, int newval, boolean isUserInteract) {

    }

    @Override
    public String format(int value) {
        return String.valueOf(value);
    }
}
