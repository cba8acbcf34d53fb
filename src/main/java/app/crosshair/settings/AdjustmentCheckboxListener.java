/*
 * Flips the adjustmentChecked flag on the owning ResetIntensityClickListener and redraws the row's
 * Button with the yes or no checkbox drawable.
 */
package app.crosshair.settings;

import android.view.View;
import android.widget.Button;

import com.miracletek.game.R;

public final class AdjustmentCheckboxListener implements View.OnClickListener {
    public final ResetIntensityClickListener owner;
    public final Button button;

    public AdjustmentCheckboxListener(ResetIntensityClickListener owner, Button button) {
        this.owner = owner;
        this.button = button;
    }

    @Override
    public final void onClick(View v) {
        // The flag lives on the owner, so ResetConfirmListener and ExportThenResetListener pass
        // this choice to resetIntensity.
        owner.adjustmentChecked = !owner.adjustmentChecked;
        button.setBackground((owner.adjustmentChecked ?
                owner.owner.context.getDrawable(R.drawable.float_setting_checkbox_yes)
                : owner.owner.context.getDrawable(R.drawable.float_setting_checkbox_no)));
    }
}
