/*
 * Opens a dialog for editing the sight-off ratio. It builds a RatioSliderView on the layout's
 * seekbar, formatted by SightOffSeekListener. That slider goes, together with this listener, to
 * SightOffApplyListener, which reads the slider on Apply and updates sightOffButton.
 */
package app.crosshair.settings;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;

import common.AppUtils;
import ui.DialogStyler;

public final class SightOffClickListener implements View.OnClickListener {
    public final IntensitySettings owner;
    public final WeaponDetectorClient client;
    public final Button sightOffButton;

    public SightOffClickListener(IntensitySettings owner, WeaponDetectorClient client, Button sightOffButton) {
        this.owner = owner;
        this.client = client;
        this.sightOffButton = sightOffButton;
    }

    @Override
    public final void onClick(View view) {
        AlertDialog intensityDialog;

        View reviaPropertiesView = LayoutInflater.from(owner.context).inflate(R.layout.edit_sight_off_factors, null);
        // As in the squat dialog, the third argument is twice the default ratio times 100 and the
        // fourth is the current ratio times 100, so a 0.5 default and a 0.25 current ratio give
        // 100 and 25.
        RatioSliderView sightOffSlider = new RatioSliderView(
                reviaPropertiesView.findViewById(R.id.sight_off_seekbar),
                0,
                (int) (client.defaultSightOffRatio * 100 * 2),
                (int) (client.getSightOffRatio() * 100),
                0,
                new SightOffSeekListener()
        );

        // Cancel has a null listener, so pressing it closes the dialog without touching the
        // config.
        intensityDialog = new AlertDialog.Builder(owner.context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(R.string.intensity_sight_off)
                .setPositiveButton(R.string.apply, new SightOffApplyListener(this, sightOffSlider))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        Window window = intensityDialog.getWindow();
        // The layout and the title text are attached only when a window is available; the title
        // shows the default ratio through intensity_sight_off_factor_title.
        if (window != null) {
            DialogStyler.styleWindow(window);
            intensityDialog.setView(reviaPropertiesView, 0, 0, 0, 0);
            ((TextView) reviaPropertiesView.findViewById(R.id.sight_off_factor_title)).setText(
                    owner.context.getString(
                            R.string.intensity_sight_off_factor_title,
                            client.defaultSightOffRatio
                    )
            );
        }
        AppUtils.show(intensityDialog);
    }
}
