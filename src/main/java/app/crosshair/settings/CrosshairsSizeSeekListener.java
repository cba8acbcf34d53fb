/*
 * Maps slider steps to a crosshair size of value/10 + 2. The same formula feeds both the label and
 * the stored size, so the two always agree, and every change redraws the preview.
 */
package app.crosshair.settings;

import com.ixvivel.game.device.CrossHairsView;

final class CrosshairsSizeSeekListener implements RatioSliderView.RatioCallback {
    private final DetectSettingsButtonListener panel;
    private final CrossHairsView view;

    CrosshairsSizeSeekListener(DetectSettingsButtonListener panel, CrossHairsView view) {
        this.panel = panel;
        this.view = view;
    }

    @Override
    public String format(int value) {
        // For example, step 0 gives 2.0, step 5 gives 2.5 and step 13 gives 3.3.
        float size = value / 10.0f + 2.0f;
        StringBuilder builder = new StringBuilder(String.valueOf(size));
        while (builder.length() < 3) {
            builder.append("0");
        }
        return builder.toString();
    }

    @Override
    public void onValueChanged(int value, int slot, boolean tracking) {
        panel.crosshairsSize = value / 10.0f + 2.0f;
        view.update(panel.crosshairsStyle, panel.crosshairsSize, panel.crosshairsColor);
    }
}
