/*
 * Flips the figureChecked flag on the owning ResetIntensityClickListener and redraws the row's
 * Button with the yes or no checkbox drawable.
 */
package app.crosshair.settings;

import android.view.View;
import android.widget.Button;

import com.miracletek.game.R;

public final class FigureCheckboxListener implements View.OnClickListener {
    public final ResetIntensityClickListener owner;
    public final Button button;

    public FigureCheckboxListener(ResetIntensityClickListener owner, Button button) {
        this.owner = owner;
        this.button = button;
    }

    @Override
    public final void onClick(View v) {
        // The flag is stored on the owner so whichever reset button is pressed later passes the
        // current choice to resetIntensity.
        owner.figureChecked = !owner.figureChecked;
        button.setBackground((owner.figureChecked ?
                owner.owner.context.getDrawable(R.drawable.float_setting_checkbox_yes)
                : owner.owner.context.getDrawable(R.drawable.float_setting_checkbox_no)));
    }
}
