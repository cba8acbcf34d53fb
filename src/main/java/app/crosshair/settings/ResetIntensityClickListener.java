/*
 * Opens the reset dialog for intensity settings and holds the state its helper listeners share.
 * Three checkbox rows each toggle one of the public flags through their own listener. The
 * negative, positive and neutral buttons run ResetConfirmListener, ExportThenResetListener and
 * ResetCancelListener, which read those flags along with client, backupName and the two apply
 * buttons stored here. A ShowColorListener is registered to color the buttons once the dialog is
 * shown.
 */
package app.crosshair.settings;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.miracletek.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;

import common.AppUtils;
import ui.DialogStyler;

public final class ResetIntensityClickListener implements View.OnClickListener {
    public final IntensitySettings owner;
    public final WeaponDetectorClient client;
    public final Button applyAndSaveButton;
    public final Button applyButton;
    public final String backupName;
    /**
     * These reset choices are set to true each time the dialog opens and are flipped by the row
     * listeners; the reset listeners pass them to resetIntensity.
     */
    public boolean intensityChecked;
    public boolean adjustmentChecked;
    public boolean figureChecked;

    public ResetIntensityClickListener(IntensitySettings owner, WeaponDetectorClient client, Button applyAndSaveButton, Button applyButton, String backupName) {
        this.owner = owner;
        this.client = client;
        this.applyAndSaveButton = applyAndSaveButton;
        this.applyButton = applyButton;
        this.backupName = backupName;
    }

    @Override
    public final void onClick(View view) {
        AlertDialog intensityDialog;

        intensityDialog = new AlertDialog.Builder(owner.context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(R.string.intensity_reset)
                .setNegativeButton(R.string.intensity_reset_s, new ResetConfirmListener(this))
                .setPositiveButton(R.string.intensity_export_then_reset_s, new ExportThenResetListener(this))
                .setNeutralButton(R.string.cancel, new ResetCancelListener())
                .create();
        Window window = intensityDialog.getWindow();
        // The custom view, the flag defaults and the show listener are set only when a window
        // exists; otherwise the dialog shows just its title and buttons, and the flags keep their
        // earlier values.
        if (window != null) {
            DialogStyler.styleWindow(window);
            View reviaPropertiesView = LayoutInflater.from(owner.context).inflate(R.layout.reset_intensity, null);
            intensityDialog.setView(reviaPropertiesView, 0, 0, 0, 0);
            // The flag is set before the background is drawn, so the ternary always picks the yes
            // drawable here and every row opens checked.
            intensityChecked = true;
            Button b0 = reviaPropertiesView.findViewById(R.id.checkbox_reset_intensity);
            // The toggle is attached to the ll_ row view and is handed the Button, so the listener
            // can redraw that Button when the row is clicked.
            reviaPropertiesView.findViewById(R.id.ll_checkbox_reset_intensity).setOnClickListener(new ToggleIntensityListener(this, b0));
            b0.setBackground(
                    (intensityChecked ?
                            owner.context.getDrawable(R.drawable.float_setting_checkbox_yes)
                            : owner.context.getDrawable(R.drawable.float_setting_checkbox_no))
            );

            adjustmentChecked = true;
            Button b1 = reviaPropertiesView.findViewById(R.id.checkbox_reset_adjustment);
            reviaPropertiesView.findViewById(R.id.ll_checkbox_reset_adjustment).setOnClickListener(new AdjustmentCheckboxListener(this, b1));
            b1.setBackground(
                    (adjustmentChecked ?
                            owner.context.getDrawable(R.drawable.float_setting_checkbox_yes)
                            : owner.context.getDrawable(R.drawable.float_setting_checkbox_no))
            );

            figureChecked = true;
            final Button b2 = reviaPropertiesView.findViewById(R.id.checkbox_reset_figure);
            reviaPropertiesView.findViewById(R.id.ll_checkbox_reset_figure).setOnClickListener(new FigureCheckboxListener(this, b2));
            b2.setBackground(
                    (figureChecked ?
                            owner.context.getDrawable(R.drawable.float_setting_checkbox_yes)
                            : owner.context.getDrawable(R.drawable.float_setting_checkbox_no))
            );

            intensityDialog.setOnShowListener(new ShowColorListener(this, intensityDialog));
        }
        AppUtils.show(intensityDialog);
    }
}
