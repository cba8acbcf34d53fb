/*
 * Formats sight-off slider progress as a two-decimal ratio in the default locale, so 125 shows as
 * 1.25; value changes are ignored.
 */
package app.crosshair.settings;

import java.util.Locale;

public final class SightOffSeekListener implements RatioSliderView.RatioCallback {
    @Override
    public final void onValueChanged(int progress, int slot, boolean tracking) {
    }

    @Override
    public final String format(int progress) {
        return String.format(Locale.getDefault(), "%.2f", progress / 100f);
    }
}
