/*
 * Slider callback that labels each value with its decimal string, for example -2 becomes "-2";
 * value change notifications are ignored.
 */
package com.ixvivel.game.device;

import app.crosshair.settings.RatioSliderView;

public final class NumberPickerFormatter implements RatioSliderView.RatioCallback{
    public NumberPickerFormatter() {
        super();
    }


    @Override
    public String format(int value) {
        return String.valueOf(value);
    }

    @Override
    public void onValueChanged(int oldval, int newval, boolean isUserInteract) {

    }
}
