/*
 * Callback for the voldemort slider, attached by SquatVoldemortClickListener, that redraws the
 * weapon figure text when that slider moves.
 */
package app.crosshair.settings;

import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import com.miracletek.game.R;

import java.util.Locale;

public final class WeaponFigureSeekListener implements RatioSliderView.RatioCallback {
    public final SquatVoldemortClickListener owner;
    public final TextView text;
    public final int factor;

    public WeaponFigureSeekListener(SquatVoldemortClickListener owner, TextView text, int factor) {
        this.owner = owner;
        this.text = text;
        this.factor = factor;
    }

    /**
     * Uses both sliders' current values from the owner, not progress, so moving this slider leaves
     * the squat figure intact; factor 200 with the voldemort slider at 25 shows 50.
     */
    @Override
    public final void onValueChanged(int progress, int slot, boolean tracking) {
        final Spanned result = Html.fromHtml(
                owner.owner.context.getString(
                        R.string.intensity_figure_factor_weapon,
                        owner.client.getWeaponName(owner.owner.weaponIndex),
                        factor,
                        (int) (factor * owner.squatSlider.getValue() / 100f),
                        (int) (factor * owner.voldemortSlider.getValue() / 100f)
                )
        );
        text.setText(result);
    }

    /**
     * Shows progress as a two-decimal ratio, so 150 shows as 1.50.
     */
    @Override
    public final String format(int progress) {
        return String.format(Locale.getDefault(), "%.2f", progress / 100f);
    }
}
