/*
 * Applies one swatch's color to the crosshair preview and moves the selection mark onto it. Each
 * swatch gets its own instance, which holds the swatch's index into the shared color array and the
 * row layout of swatches. Clicks do nothing while the panel has crosshairs disabled, so neither
 * the color nor the mark changes.
 */
package app.crosshair.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvivel.game.device.CrossHairsView;

final class CrosshairsColorClickListener implements View.OnClickListener {
    private final DetectSettingsButtonListener panel;
    private final int colorIndex;
    private final int[] colorValues;
    private final CrossHairsView view;
    private final LinearLayout layout;

    CrosshairsColorClickListener(DetectSettingsButtonListener panel, int[] colorValues, int colorIndex,
            CrossHairsView view, LinearLayout layout) {
        this.panel = panel;
        this.colorValues = colorValues;
        this.colorIndex = colorIndex;
        this.view = view;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        if (!panel.crosshairsEnabled) {
            return;
        }
        panel.crosshairsColor = colorValues[colorIndex];
        view.update(panel.crosshairsStyle, panel.crosshairsSize, panel.crosshairsColor);
        int selected = 0;
        // Finds the first index that holds the chosen color. If the array repeats a color, the
        // mark lands on that color's first copy, not necessarily on the swatch that was clicked.
        for (int i = 0; i < colorValues.length; i++) {
            if (colorValues[i] == panel.crosshairsColor) {
                selected = i;
                break;
            }
        }
        if (selected >= colorValues.length) {
            selected = 0;
        }
        ViewGroup group = layout;
        // Child i of the layout pairs with color i. Each child is cast to RelativeLayout, and its
        // first child is the mark, which is shown only for the selected index and hidden for every
        // other child.
        for (int i = 0; i < group.getChildCount(); i++) {
            ((RelativeLayout) group.getChildAt(i)).getChildAt(0).setVisibility(
                    i == selected ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
