/*
 * Flips the intensityChecked flag on the owning ResetIntensityClickListener and redraws the row's
 * Button with the yes or no checkbox drawable.
 */
package app.crosshair.settings;

import android.view.View;
import android.widget.Button;

import com.miracletek.game.R;

public final class ToggleIntensityListener implements View.OnClickListener {
    public final ResetIntensityClickListener owner;
    public final Button button;

    public ToggleIntensityListener(ResetIntensityClickListener owner, Button button) {
        this.owner = owner;
        this.button = button;
    }

    @Override
    public final void onClick(View v) {
        // The flag is kept on the owner so the reset listeners pass the latest choice to
        // resetIntensity.
        owner.intensityChecked = !owner.intensityChecked;
        button.setBackground((owner.intensityChecked ?
                owner.owner.context.getDrawable(R.drawable.float_setting_checkbox_yes)
                : owner.owner.context.getDrawable(R.drawable.float_setting_checkbox_no)));
    }
}
