/*
 * Opens a per-weapon dialog that edits the squat and voldemort factors of owner.weaponIndex with
 * two RatioSliderViews. The sliders are kept in fields because ApplyFactorsListener and the two
 * seek listeners read them after onClick returns, and each click replaces them with new ones. The
 * figure text shows the weapon name, its figure factor and that factor scaled by each slider.
 */
package app.crosshair.settings;

import android.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;

import common.AppUtils;
import ui.DialogStyler;

public final class SquatVoldemortClickListener implements View.OnClickListener {
    public final IntensitySettings owner;
    public final WeaponDetectorClient client;
    public RatioSliderView squatSlider;
    public RatioSliderView voldemortSlider;

    public SquatVoldemortClickListener(IntensitySettings owner, WeaponDetectorClient client) {
        this.owner = owner;
        this.client = client;
    }

    @Override
    public final void onClick(View view) {
        AlertDialog intensityDialog;

        View reviaPropertiesView = LayoutInflater.from(owner.context).inflate(R.layout.edit_squat_voldemort_factors, null);
        TextView figureFactorTextView = reviaPropertiesView.findViewById(R.id.figure_factor_weapon);
        // This is read once and given to both seek listeners and the initial text, so all three
        // scale the same figure factor.
        final int factor = client.getFigureFactor(owner.weaponIndex);
        // the sliders range up to twice the default factor
        squatSlider = new RatioSliderView(
                reviaPropertiesView.findViewById(R.id.squat_seekbar),
                0,
                (int) (client.defaultSquatFactor * 100 * 2),
                (int) (client.getSquatFactor(owner.weaponIndex, -1, -1, -1, -1) * 100),
                0,
                new SquatFigureSeekListener(this, figureFactorTextView, factor)
        );
        // The voldemort slider is built like the squat one, from defaultVoldemortFactor and the
        // current voldemort factor, so a 0.5 default gives a bound of 100 and a current 0.25
        // starts at 25.
        voldemortSlider = new RatioSliderView(
                reviaPropertiesView.findViewById(R.id.voldemort_seekbar),
                0,
                (int) (client.defaultVoldemortFactor * 100 * 2),
                (int) (client.getVoldemortFactor(owner.weaponIndex, -1, -1, -1, -1) * 100),
                0,
                new WeaponFigureSeekListener(this, figureFactorTextView, factor)
        );

        // Apply hands this listener to ApplyFactorsListener, which reads both sliders; Cancel has
        // no listener and leaves the factors unchanged.
        intensityDialog = new AlertDialog.Builder(owner.context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(R.string.intensity_squat_voldemort)
                .setPositiveButton(R.string.apply, new ApplyFactorsListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        Window window = intensityDialog.getWindow();
        // The titles and the initial figure text are filled only when a window exists.
        if (window != null) {
            DialogStyler.styleWindow(window);
            intensityDialog.setView(reviaPropertiesView, 0, 0, 0, 0);
            ((TextView) reviaPropertiesView.findViewById(R.id.squat_factor_title)).setText(
                    owner.context.getString(
                            R.string.intensity_squat_factor_title,
                            client.defaultSquatFactor
                    )
            );
            ((TextView) reviaPropertiesView.findViewById(R.id.voldemort_factor_title)).setText(
                    owner.context.getString(
                            R.string.intensity_voldemort_factor_title,
                            client.defaultVoldemortFactor
                    )
            );
            // This uses the same formula as the seek listeners, so the text is right before any
            // slider moves; factor 200 with sliders at 50 and 25 shows 100 and 50.
            figureFactorTextView.setText(
                    Html.fromHtml(
                            owner.context.getString(
                                    R.string.intensity_figure_factor_weapon,
                                    client.getWeaponName(owner.weaponIndex),
                                    factor,
                                    (int) (factor * squatSlider.getValue() / 100f),
                                    (int) (factor * voldemortSlider.getValue() / 100f)
                            )
                    )
            );
        }
        AppUtils.show(intensityDialog);
    }
}
