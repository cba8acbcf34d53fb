/*
 * Translates the chosen style radio button into the panel's numeric crosshair style. It then
 * redraws the preview with the current size and color, which is the same call the size and color
 * listeners make.
 */
package app.crosshair.settings;

import android.widget.RadioGroup;

import com.miracletek.game.R;
import com.ixvivel.game.device.CrossHairsView;

final class CrosshairsStyleRadioListener implements RadioGroup.OnCheckedChangeListener {
    private final DetectSettingsButtonListener panel;
    private final CrossHairsView view;

    CrosshairsStyleRadioListener(DetectSettingsButtonListener panel, CrossHairsView view) {
        this.panel = panel;
        this.view = view;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Circle, line and arc map to 0, 1 and 2. An id that matches none of them keeps the
        // previous style.
        switch (checkedId) {
            case R.id.crosshairs_style_circle:
                panel.crosshairsStyle = 0;
                break;
            case R.id.crosshairs_style_line:
                panel.crosshairsStyle = 1;
                break;
            case R.id.crosshairs_style_arc:
                panel.crosshairsStyle = 2;
                break;
        }

        // Runs on every check change, so the preview refreshes even when the id matched no case.
        view.update(panel.crosshairsStyle, panel.crosshairsSize, panel.crosshairsColor);
    }
}
